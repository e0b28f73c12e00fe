package com.dradario.custompromos.compat;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.ConfigResponse;
import com.dradario.custompromos.loader.ConfigLoader;

import io.reactivex.functions.BiFunction;

/**
 * Decides per failure whether to keep going. The retry count is compared against the threshold,
 * and each allowed attempt reloads through the strategy.
 */
public class ErrorStrategyWithRetry implements BiFunction<Integer, Throwable, Boolean> {

    private BiFunction<ConfigLoader, Integer, ConfigResponse> mStrategy;
    private int mRetryThreshold;
    private ConfigManager mManager;
    private ConfigLoader mLoader;

    public ErrorStrategyWithRetry(ConfigManager manager, ConfigLoader loader, BiFunction<ConfigLoader, Integer, ConfigResponse> strategy, int threshold) {
        mStrategy = strategy;
        mRetryThreshold = threshold;
        mManager = manager;
        mLoader = loader;
    }

    @Override
    public Boolean apply(Integer retryCount, Throwable throwable) throws Exception {
        // Example: with threshold 3, counts 1 to 3 reload and count 4 returns false.
        if (retryCount > mRetryThreshold) {
            return false;
        }
        // The reloaded response goes straight to the manager before true is returned.
        mManager.onConfigUpdated(mStrategy.apply(mLoader, retryCount));
        return true;
    }
}
