/*
 * Contract for extracting product ids from a configuration JSON object.
 */
package com.dradario.custompromos.configure.finder;

import java.util.Set;

import org.json.JSONObject;

public interface SkuFinder {

    Set<String> findSkus(JSONObject configJson);

}
