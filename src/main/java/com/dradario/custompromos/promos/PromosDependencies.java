/*
 * Declares what the promos module needs from its host: counters, an installed-package filter, an
 * image precache, an activity filter and the promo orientation, on top of the inherited module
 * dependencies.
 */
package com.dradario.custompromos.promos;

import android.app.Activity;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.CounterFactory;
import com.dradario.custompromos.di.ModuleDependencies;
import com.dradario.custompromos.promos.cache.Precache;
import com.dradario.custompromos.promos.config.SimpleCrossPromoConfig;

import io.reactivex.functions.Function;

public interface PromosDependencies extends ModuleDependencies {

    CounterFactory getCounterFactory();

    SimpleCrossPromoConfig.PackageFilter getPackageFilter();

    Precache getPrecache();

    Function<Activity, Boolean> getActivityFilter();

    ConfigManager.PromoOrientation getPromoOrientation();
}
