/*
 * Holds one store product. It is created from a sku and a type name, and AndroidIaPurchaser fills
 * in its other fields later.
 */
package com.dradario.inapplibrary

data class IaProduct private constructor(
        val sku: String,
        var isBought: Boolean,
        var productType: ProductType,
        var orderId: String,
        var priceAmount: Float,
        internal var price: String,
        private var name: String,
        var currency: String,
        internal var trialPeriod: Long
) {

    constructor(sku: String, productType: String?)
            : this(sku, ProductType.fromValue(productType))

    enum class ProductType(internal val typeName: String) {
        NON_CONSUMABLE("nonConsumable"),
        CONSUMABLE("consumable"),
        SUBSCRIPTION("subscription");

        companion object {
            /**
             * Matching is exact and case-sensitive: "subscription" gives SUBSCRIPTION, while null,
             * "Subscription" or any unknown name gives NON_CONSUMABLE.
             */
            fun fromValue(productType: String?): ProductType {
                return ProductType.values()
                        .find { productType == it.typeName } ?: NON_CONSUMABLE
            }
        }
    }

    /**
     * A new product starts unbought, with empty strings and zero amounts until store data is
     * loaded.
     */
    private constructor(sku: String, productType: ProductType) :
            this(sku, false, productType, "", 0f, "", "", "", 0)

    fun hasTrialPeriod(): Boolean {
        return trialPeriod > 0
    }

}
