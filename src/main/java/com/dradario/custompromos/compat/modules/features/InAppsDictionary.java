/*
 * Feature model for a list of in-app products that it can turn into a map from product id to
 * product type.
 */
package com.dradario.custompromos.compat.modules.features;

import com.dradario.custompromos.annotations.FeatureField;

import java.util.HashMap;
import java.util.Map;

public class InAppsDictionary {

    @FeatureField("in_apps_set")
    ProductDetails[] productsDetails;

    /**
     * Returns null when the array is absent; when a product id repeats, the later entry's type
     * wins.
     */
    public Map<String, String> toMap() {
        if (productsDetails == null) {
            return null;
        }
        Map<String, String> out = new HashMap<>();
        for (ProductDetails pd : productsDetails) {
            out.put(pd.productId, pd.productType);
        }
        return out;
    }

}
