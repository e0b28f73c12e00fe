/*
 * Declares the purchase entry point and the callback interfaces that report purchase results and
 * the clearing of cancel requests.
 */
package com.dradario.inapplibrary

interface PurchaseFlow {

    interface PurchaseCallback {
        fun onPurchaseCanceled(product: IaProduct)
        fun onPurchaseFailed(product: IaProduct, error: Throwable)
        fun onOwned(product: IaProduct)
    }

    interface CleanupCallback {
        fun onCleared()
        fun onError(error: Throwable)
    }

    interface ClearCallback {
        fun onCleared()
        fun onSkuCleared(sku: String)
        fun onSkuError(sku: String, error: Throwable)
    }

    fun purchase(product: IaProduct, callback: PurchaseCallback)

}
