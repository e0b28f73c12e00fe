/*
 * Defines the contract for a billing backend: set it up with an activity, buy items by product id,
 * and query each item's purchase state, title, price, currency and trial days. Setup, purchase and
 * restore report their outcome only through the callbacks passed in, not through return values.
 */
package com.dradario.inapplibrary

import android.app.Activity
import android.content.Context
import android.content.Intent

interface BillingService {
    fun initialize(activity: Activity, onSuccess: () -> Unit, onError: (Throwable) -> Unit)

    /**
     * By default the product list is ignored and this only calls initialize, so the context must
     * be an Activity or the cast throws ClassCastException.
     */
    fun loadProducts(androidContext: Context, products: List<IaProduct>, onSuccess: () -> Unit, onError: (Throwable)-> Unit) {
        initialize(androidContext as Activity, onSuccess, onError)
    }

    fun purchase(
            activity: Activity,
            product: String,
            productType: IaProduct.ProductType,
            onSuccess: (String, String?) -> Unit,
            onCancel: (String) -> Unit,
            onError: (String, Throwable) -> Unit
    )

    fun registerListener(listener: PurchaseFlow.ClearCallback)

    fun registerSkuListener(product: String, listener: PurchaseFlow.ClearCallback)

    fun isPurchased(product: String):Boolean

    fun getTitle(product: String): String

    fun getPrice(product: String): String

    fun getPriceAmount(product: String): Float

    fun getCurrencyCode(product: String): String

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    fun getTrialDays(product: String): Long

    /**
     * The default body is empty, so neither onSuccess nor onError is ever called unless an
     * implementation overrides it.
     */
    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    fun restorePurchases(activity: Activity,
                         onSuccess: () -> Unit,
                         onError: (Throwable) -> Unit
    ) {}

    companion object
}
