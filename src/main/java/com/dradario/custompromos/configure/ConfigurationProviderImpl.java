/*
 * Holder that returns the headers and purchase observables it was built with and never changes
 * them afterwards.
 */
package com.dradario.custompromos.configure;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Set;

public class ConfigurationProviderImpl implements ConfigurationProvider {

    private Map<String, String> mHeaders;
    private Observable<Set<String>> mPurchasedItems;
    private Observable<Set<String>> mPurchasedTypes;

    public ConfigurationProviderImpl(Map<String, String> headers, Observable<Set<String>> purchasedItems, Observable<Set<String>> purchasedTypes) {
        // The map is stored by reference, so changes the caller makes to it later are seen here.
        mHeaders = headers;
        // cache() subscribes to each source at most once, on the first subscription, and replays
        // its items and completion to later subscribers.
        mPurchasedItems = purchasedItems.cache();
        mPurchasedTypes = purchasedTypes.cache();
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public Observable<Set<String>> getPurchasedItemsObs() {
        return mPurchasedItems;
    }

    @Override
    public Observable<Set<String>> getPurchasedTypesObs() {
        return mPurchasedTypes;
    }
}
