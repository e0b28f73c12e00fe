/*
 * Top-level dependency contract shared by modules. It gathers logging and analytics, platform and
 * orientation settings, package lookup, a cache and the Android context. It also exposes an
 * observable stream of activity states, an activity-to-boolean filter, and a function mapping
 * purchase descriptors to an observable set of purchased product ids.
 */
package com.dradario.custompromos.di;

import android.app.Activity;
import android.content.Context;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.PackageResolver;
import com.dradario.custompromos.configure.PurchaseDescr;
import com.dradario.custompromos.logger.Analytics;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.promos.cache.Cache;
import com.dradario.custompromos.rxbinding.ActivityState;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Set;

public interface DependenciesProvider {

    Logger getLogger();

    Analytics getAnalytics();

    ConfigManager.PlatformType getPlatform();

    PackageResolver getPackageResolver();

    Cache getCache();

    Observable<ActivityState> getActivityListener();

    Function<Activity, Boolean> getPromoActivityFilter();

    ConfigManager.PromoOrientation getPromoOrientation();

    Context getContext();

    Function<Set<PurchaseDescr>, Observable<Set<String>>> getPurchasedProvider();
}
