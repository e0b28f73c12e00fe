/*
 * Dependencies the configuration module needs on top of ModuleDependencies: a function from
 * declared purchases to an observable set of purchased ids, plus two finders.
 */
package com.dradario.custompromos.configure;

import com.dradario.custompromos.configure.finder.PurchaseDescrFinder;
import com.dradario.custompromos.configure.finder.SkuFinder;
import com.dradario.custompromos.di.ModuleDependencies;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.Set;

public interface ConfigurationDependencies extends ModuleDependencies {

    Function<Set<PurchaseDescr>, Observable<Set<String>>> getPurchasesProvider();

    SkuFinder getInAppSkuFinder();

    PurchaseDescrFinder getPurchaseMapFinder();

}
