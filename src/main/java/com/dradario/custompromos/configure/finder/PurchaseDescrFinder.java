/*
 * Contract for turning a configuration JSON object into a set of purchase descriptors.
 */
package com.dradario.custompromos.configure.finder;

import com.dradario.custompromos.configure.PurchaseDescr;

import java.util.Set;

import org.json.JSONObject;

public interface PurchaseDescrFinder {

    Set<PurchaseDescr> findPurchaseSet(JSONObject configJson);
}
