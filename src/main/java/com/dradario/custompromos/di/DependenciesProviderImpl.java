/*
 * Holds application-wide dependencies. Most constructor arguments are stored as given, while the
 * package resolver and disk cache are built from the context. The activity state stream passed in
 * is subscribed once, during construction, and relayed into a BehaviorSubject, so later
 * subscribers to getActivityListener first receive the most recent state. Every getter returns the
 * same instance on each call.
 */
package com.dradario.custompromos.di;

import android.app.Activity;
import android.content.Context;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.PackageResolver;
import com.dradario.custompromos.configure.PurchaseDescr;
import com.dradario.custompromos.logger.Analytics;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.promos.AndroidPackageResolver;
import com.dradario.custompromos.promos.cache.Cache;
import com.dradario.custompromos.promos.cache.GsonDiskCache;
import com.dradario.custompromos.rxbinding.ActivityState;
import com.dradario.custompromos.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Set;

public class DependenciesProviderImpl implements DependenciesProvider {

    private final Context mContext;

    private final Analytics mAnalytics;

    /**
     * BehaviorSubject replays its latest value to each new subscriber, so a module that subscribes
     * after an activity change still sees the current state.
     */
    private final BehaviorSubject<ActivityState> mActivityListener = BehaviorSubject.create();

    private final Function<Set<PurchaseDescr>, Observable<Set<String>>> mPurchaseProvider;

    private final ConfigManager.PromoOrientation mPromoOrientation;

    private final Logger mLogger;

    private final ConfigManager.PlatformType mPlatformType;

    private final PackageResolver mPackageResolver;

    private final Function<Activity, Boolean> mPromoActivityFilter;

    private final Cache mCache;

    public DependenciesProviderImpl(Context context, Analytics analytics, Logger logger,
                                    ConfigManager.PromoOrientation orientation,
                                    ConfigManager.PlatformType platformType,
                                    Observable<ActivityState> activityStateListener,
                                    Function<Set<PurchaseDescr>, Observable<Set<String>>> purchaseProvider,
                                    Function<Activity, Boolean> promoActivityFilter) {
        mContext = context;
        mAnalytics = analytics;
        mLogger = logger;
        mPlatformType = platformType;
        // The subscription starts here, inside the constructor, with the subject wrapped by
        // RxUtils.withoutCompletion; only states the source emits from this point on reach the
        // subject, and the returned disposable is not kept.
        activityStateListener.subscribe(RxUtils.withoutCompletion(mActivityListener));
        mPurchaseProvider = purchaseProvider;
        mPromoOrientation = orientation;
        // The resolver and cache read mContext and mLogger, so both must be assigned before these
        // lines; moving these lines earlier would pass null.
        mPackageResolver = new AndroidPackageResolver(mContext);
        mCache = new GsonDiskCache(mContext, mLogger);
        mPromoActivityFilter = promoActivityFilter;
    }


    @Override
    public Analytics getAnalytics() {
        return mAnalytics;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public Logger getLogger() {
        return mLogger;
    }

    @Override
    public ConfigManager.PlatformType getPlatform() {
        return mPlatformType;
    }

    @Override
    public PackageResolver getPackageResolver() {
        return mPackageResolver;
    }

    @Override
    public Cache getCache() {
        return mCache;
    }

    @Override
    public Observable<ActivityState> getActivityListener() {
        // hide() exposes the subject only as an Observable, so callers cannot cast it back and
        // push states into it.
        return mActivityListener.hide();
    }

    @Override
    public Function<Set<PurchaseDescr>, Observable<Set<String>>> getPurchasedProvider() {
        return mPurchaseProvider;
    }

    @Override
    public Function<Activity, Boolean> getPromoActivityFilter() {
        return mPromoActivityFilter;
    }

    @Override
    public ConfigManager.PromoOrientation getPromoOrientation() {
        return mPromoOrientation;
    }
}
