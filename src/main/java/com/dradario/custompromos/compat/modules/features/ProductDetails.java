/*
 * Feature record that pairs a product id with its product type under the feature keys shown.
 */
package com.dradario.custompromos.compat.modules.features;

import com.dradario.custompromos.annotations.FeatureField;

public class ProductDetails {

    @FeatureField("product_id")     public String productId;
    @FeatureField("product_type")   public String productType;

}
