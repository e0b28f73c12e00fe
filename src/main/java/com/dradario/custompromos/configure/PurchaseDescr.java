/*
 * Immutable description of one declared purchase: its id, order, in-app type and product type.
 */
package com.dradario.custompromos.configure;

public class PurchaseDescr {

    public final String id;
    public final Integer order;
    public final String inAppType;
    public final String productType;

    /**
     * The arguments come as id, productType, inAppType, order, which is not the order of the
     * fields.
     */
    public PurchaseDescr(String id, String productType, String inAppType, Integer order) {
        this.id = id;
        this.productType = productType;
        this.inAppType = inAppType;
        this.order = order;
    }

}
