/*
 * Wraps a lambda as the helper's purchase-finished listener so InAppStore can handle the result
 * and optional purchase inline.
 */
package com.dradario.inapplibrary.google

import com.dradario.inapplibrary.google.billing.IabHelper
import com.dradario.inapplibrary.google.billing.IabResult
import com.dradario.inapplibrary.google.billing.Purchase

internal class PurchaseCallback(private val callback: (IabResult, Purchase?) -> Unit): IabHelper.OnIabPurchaseFinishedListener {

    override fun onIabPurchaseFinished(result: IabResult, info: Purchase?) { callback(result, info) }
}
