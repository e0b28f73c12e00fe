/*
 * Builds configuration dependencies from a parent DependenciesProvider. The purchases function
 * comes straight from the parent, and each finder is built with the parent's logger.
 */
package com.dradario.custompromos.configure;

import com.dradario.custompromos.configure.finder.PurchaseDescrFinder;
import com.dradario.custompromos.configure.finder.PurchaseMapFinderImpl;
import com.dradario.custompromos.configure.finder.SkuFinderImpl;
import com.dradario.custompromos.di.DependenciesProvider;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.Set;

public class ConfigurationDependenciesImpl implements ConfigurationDependencies {

    /**
     * Parent provider that supplies the logger and the purchases function.
     */
    private DependenciesProvider mUpper;

    public ConfigurationDependenciesImpl(DependenciesProvider upper) {
        mUpper = upper;
    }

    @Override
    public DependenciesProvider getUpper() {
        return mUpper;
    }

    @Override
    public Function<Set<PurchaseDescr>, Observable<Set<String>>> getPurchasesProvider() {
        return getUpper().getPurchasedProvider();
    }

    /**
     * Each call builds a new finder instead of reusing one; narrowing the return type to
     * SkuFinderImpl is allowed for an override.
     */
    @Override
    public SkuFinderImpl getInAppSkuFinder() {
        return  new SkuFinderImpl(getUpper().getLogger());
    }

    @Override
    public PurchaseDescrFinder getPurchaseMapFinder() {
        // Each call also builds a new finder here, wired to the current logger of the parent.
        return new PurchaseMapFinderImpl(getUpper().getLogger());
    }


}
