/*
 * Process-wide Analytics singleton that writes each parameterized event to the Android log and
 * forwards both kinds of call to an injected implementation. When no implementation is set, calls
 * are dropped after logging.
 */
package com.dradario.custompromos.logger;

import android.util.Log;

import java.util.Map;

public class PromoAnalytics implements Analytics {

    private static PromoAnalytics sInstance = null;

    private Analytics mImpl = null;

    private PromoAnalytics(Analytics impl) {
        mImpl = impl;
    }

    /**
     * Swaps in a new singleton rather than changing the delegate, so references fetched earlier
     * from getInstance keep their old delegate.
     */
    public static void injectImpl(Analytics impl) {
        sInstance = new PromoAnalytics(impl);
    }

    public static PromoAnalytics getInstance() {
        if (sInstance == null) {
            // Lazily created without a delegate, so sends only log until injectImpl is called.
            PromoAnalytics.sInstance = new PromoAnalytics(null);
        }
        return PromoAnalytics.sInstance;
    }

    @Override
    public void send(String tag, Map<String, String> parameters) {
        // parameters must not be null, because its values are read for logging before delegation.
        Log.d("PromoAnalytics", "TAG:" + tag + " PARAMS: " + parameters.values());
        if (mImpl != null) {
            mImpl.send(tag, parameters);
        }
    }

    @Override
    public void send(String tag) {
        if (mImpl != null) {
            mImpl.send(tag);
        }
    }
}
