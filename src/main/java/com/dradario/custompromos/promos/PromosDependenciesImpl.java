/*
 * Supplies the promos module dependencies from an upper DependenciesProvider. The counter factory,
 * precache and package filter are built once in the constructor and the same instances are
 * returned on every call. The activity filter and promo orientation are not stored; they are read
 * from the upper provider on each call, so changes there show through. counterFactory returns the
 * same factory as getCounterFactory.
 */
package com.dradario.custompromos.promos;

import android.app.Activity;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.CounterFactory;
import com.dradario.custompromos.PackageResolver;
import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.promos.cache.GlidePrecacheImpl;
import com.dradario.custompromos.promos.cache.Precache;
import com.dradario.custompromos.promos.config.SimpleCrossPromoConfig;
import com.dradario.custompromos.promos.counter.PreferencesCounterFactory;

import io.reactivex.functions.Function;

public class PromosDependenciesImpl implements PromosDependencies {

    private static final String TAG = "PromosDependenciesImpl";
    private DependenciesProvider mMain;
    private CounterFactory mFactory;
    private Precache mPrecache;
    private SimpleCrossPromoConfig.PackageFilter mPackageFilter;

    public PromosDependenciesImpl(DependenciesProvider main) {
        this.mMain = main;
        this.mFactory = new PreferencesCounterFactory(mMain.getContext());
        this.mPrecache = new GlidePrecacheImpl(main.getContext(), main.getLogger());
        // The resolver is read once here, so the filter keeps using this resolver even if the
        // provider later returns a different one.
        this.mPackageFilter = createPackageFilter(mMain.getPackageResolver());

        main.getLogger().d(TAG, "created");
    }

    /**
     * Adapts PackageResolver to the filter interface: an entry counts as installed exactly when
     * the resolver reports that package as present.
     */
    private static SimpleCrossPromoConfig.PackageFilter createPackageFilter(final PackageResolver resolver) {
        return new SimpleCrossPromoConfig.PackageFilter() {
            @Override
            public boolean isPackageInstalled(String packageEntry) {
                return resolver.isPackagePresent(packageEntry);
            }
        };
    }

    @Override
    public CounterFactory getCounterFactory() {
        return mFactory;
    }

    @Override
    public SimpleCrossPromoConfig.PackageFilter getPackageFilter() {
        return mPackageFilter;
    }

    @Override
    public Precache getPrecache() {
        return mPrecache;
    }

    @Override
    public Function<Activity, Boolean> getActivityFilter() {
        // Delegated on each call rather than cached, unlike the factory, precache and package
        // filter.
        return getUpper().getPromoActivityFilter();
    }

    @Override
    public ConfigManager.PromoOrientation getPromoOrientation() {
        return getUpper().getPromoOrientation();
    }

    public CounterFactory counterFactory() {
        return mFactory;
    }

    @Override
    public DependenciesProvider getUpper() {
        return mMain;
    }
}
