package com.dradario.custompromos.configure;

import io.reactivex.p;

import java.util.Map;
import java.util.Set;

public class ConfigurationProviderImpl implements ConfigurationProvider {

    private Map<String, String> mHeaders;
    private p<Set<String>> mPurchasedItems;
    private p<Set<String>> mPurchasedTypes;

    public ConfigurationProviderImpl(Map<String, String> headers, p<Set<String>> purchasedItems, p<Set<String>> purchasedTypes) {
        mHeaders = headers;
        // Wrapped once here, so every getter call returns the same stream instance. Headers are
        // kept by reference.
        mPurchasedItems = purchasedItems.cache();
        mPurchasedTypes = purchasedTypes.cache();
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public p<Set<String>> getPurchasedItemsObs() {
        return mPurchasedItems;
    }

    @Override
    public p<Set<String>> getPurchasedTypesObs() {
        return mPurchasedTypes;
    }
}
