/*
 * Supplies segment conditions with user and device facts. Platform, app version, language, region
 * and launched versions are read once in the constructor and then returned unchanged. The context
 * and user numbers are fetched again from the upper provider and UserOptionsUtil on each call.
 * Private helpers build RxJava streams of purchased items, which fall back to a cached list, and
 * of the purchase types derived from them.
 */
package com.dradario.custompromos.segments;

import android.content.Context;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.segments.conditions.version.Version;
import com.dradario.custompromos.utils.UserOptionsUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SegmentsDependenciesImpl implements SegmentDependencies {

    private static final String TAG = "SegmentsDependenciesImp";
    /**
     * Head start, in seconds, that the live purchase source gets before the cached list can win
     * the race.
     */
    private static final int CACHED_PURCHASED_ITEMS_DELAY_SEC = 3;

    private DependenciesProvider mUpperProvider;

    private ConfigManager.PlatformType mPlatform;
    private Version mVersion;
    private String mLanguage;
    private String mRegion;
    private List<Version> mLaunchedVersions;

    /**
     * The snapshot taken here is never refreshed, so a later change to language or region is seen
     * only by a new instance.
     */
    public SegmentsDependenciesImpl(DependenciesProvider provider) {
        mUpperProvider = provider;
        Context context = mUpperProvider.getContext();
        mPlatform = mUpperProvider.getPlatform();
        mVersion = UserOptionsUtil.getCurrentAppVersion(context);
        mLanguage = UserOptionsUtil.getUserLanguageISO(context);
        mRegion = UserOptionsUtil.getUserRegionISO(context);
        mLaunchedVersions = UserOptionsUtil.getLaunchedVersions(context);
        mUpperProvider.getLogger().d(TAG, "created");
    }

    private static Observable<List<String>> createPurchasedTypesObs(final Context context,
                                                           final Logger logger,
                                                           Observable<List<String>> completedItems) {

        // Runs for each emitted SKU list and re-reads the type map every time. Duplicate types
        // collapse in the set, and the returned list has no defined order. Example: SKUs [a, b]
        // that both map to one type give a one-element list.
        return completedItems.map(new Function<List<String>, List<String>>() {
            @Override
            public List<String> apply(List<String> strings) {
                Map<String, String> typesMap = UserOptionsUtil.getPurchaseTypesMap(context);

                if (typesMap == null) {
                    logger.d(TAG, "purchasedTypes map == null, result = EMPTY_LIST");
                    return Collections.emptyList();
                }

                Set<String> types = new HashSet<>();
                for (String sku : strings) {
                    types.add(typesMap.get(sku));
                }

                logger.d(TAG, "purchasedTypes map != null, result : " + types);
                return new ArrayList<>(types);
            }
        });
    }

    private static Observable<List<String>> createPurchasedItemsObs(final Context context,
                                                           final Logger logger,
                                                           Observable<List<String>> purchaseProvider) {

        // subscribes to the first element without handling it
        purchaseProvider.firstElement().subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> strings) {
            }
        });

        // ambWith subscribes to both sources, keeps whichever signals first and disposes the
        // other. The cached source is subscribed at once, but its emission waits three seconds. A
        // provider that emits within that time wins; otherwise the cached list is emitted and the
        // stream completes.
        return purchaseProvider
                .ambWith(cachedPurchasedItems(context, logger).delay(CACHED_PURCHASED_ITEMS_DELAY_SEC, TimeUnit.SECONDS))
                .doOnNext(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) {
                        logger.d(TAG, "purchaseProvider observable onNext : " + strings);
                    }
                });
    }

    private static Observable<List<String>> cachedPurchasedItems(final Context context, final Logger logger) {
        // Reads the cache at subscription time, not when this Observable is built, then emits one
        // list and completes.
        return Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) {
                logger.d(TAG, "caching purchased items");
                emitter.onNext(UserOptionsUtil.getCachedPurchasedItems(context));
                emitter.onComplete();
            }
        });
    }

    @Override
    public ConfigManager.PlatformType getPlatform() {
        return mPlatform;
    }

    @Override
    public Version getVersion() {
        return mVersion;
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public String getRegion() {
        return mRegion;
    }

    @Override
    public int getUserNumber(String groupName) {
        // Not cached: each call asks UserOptionsUtil, passing the group name through unchanged.
        return UserOptionsUtil.getUserNumber(getContext(), groupName);
    }

    @Override
    public Context getContext() {
        return mUpperProvider.getContext();
    }

    @Override
    public List<Version> getLaunchedVersions() {
        return mLaunchedVersions;
    }

    @Override
    public DependenciesProvider getUpper() {
        return mUpperProvider;
    }
}
