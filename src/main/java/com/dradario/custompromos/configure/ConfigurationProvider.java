/*
 * Read-only view of the request headers plus observables of purchased item ids and purchased
 * product types.
 */
package com.dradario.custompromos.configure;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Set;

public interface ConfigurationProvider {

    Map<String, String> getHeaders();

    Observable<Set<String>> getPurchasedItemsObs();
    Observable<Set<String>> getPurchasedTypesObs();

}
