package com.dradario.custompromos.configure;

import io.reactivex.p;

import java.util.Map;
import java.util.Set;

/**
 * Headers plus purchased ids and their product types for the current config.
 */
public interface ConfigurationProvider {

    Map<String, String> getHeaders();

    p<Set<String>> getPurchasedItemsObs();
    p<Set<String>> getPurchasedTypesObs();

}
