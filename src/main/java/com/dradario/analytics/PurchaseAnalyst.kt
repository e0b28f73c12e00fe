/*
 * Analyst that can also record a completed in-app purchase from a product and its source.
 */
package com.dradario.analytics

import com.dradario.inapplibrary.IaProduct

interface PurchaseAnalyst : Analyst {

    companion object {
        const val PURCHASE_COMPLETED_EVENT = "purchase_completed"
    }

    fun logPurchase(iaProduct: IaProduct, source: String)
}
