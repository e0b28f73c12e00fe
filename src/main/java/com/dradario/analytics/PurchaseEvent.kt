/*
 * Turns a purchased product and its source into the string parameter map for the
 * purchase_completed event. The map is built once, on first access.
 */
package com.dradario.analytics

import com.dradario.inapplibrary.IaProduct

data class PurchaseEvent(
        private val iaProduct: IaProduct,
        private val source: String,
        private val extraParams: Map<String, String>? = null
) {

    companion object {
        private const val PRODUCT_ID_PARAM = "current_product_id"
        private const val CURRENCY_PARAM = "currency"
        private const val PRICE_PARAM = "price"
        private const val LIFETIME_PARAM = "lifetime"
        private const val TRIAL_PARAM = "trial"
        private const val ORDER_ID_PARAM = "order_id"
        private const val SOURCE_PARAM = "source"

        fun isNonConsumable(iaProduct: IaProduct) =
                iaProduct.productType == IaProduct.ProductType.NON_CONSUMABLE
    }

    /**
     * Insertion order is kept, and extraParams are added last, so a matching key overwrites the
     * standard value.
     */
    val params: Map<String, String> by lazy {
        LinkedHashMap<String, String>().apply {
            put(PRODUCT_ID_PARAM, iaProduct.sku)
            put(CURRENCY_PARAM, iaProduct.currency)
            put(PRICE_PARAM, iaProduct.priceAmount.toString())
            // Non-consumable products are flagged as lifetime, e.g. lifetime=1, trial=0;
            // AppsFlyerAnalyst picks its event name from these two flags.
            put(LIFETIME_PARAM, isNonConsumable(iaProduct).toFlag())
            put(TRIAL_PARAM, iaProduct.hasTrialPeriod().toFlag())
            put(ORDER_ID_PARAM, iaProduct.orderId)
            put(SOURCE_PARAM, source)
            extraParams?.let { putAll(it) }
        }
    }
}
