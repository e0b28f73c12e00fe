/*
 * Persists one pending purchase-cancel request as a general flag, a cancel-all flag and a sku.
 */
package com.dradario.inapplibrary

interface CancelPurchaseStorage {

    fun needsCancel(): Boolean

    fun needsCancelAll(): Boolean

    fun getSkuForCancel(): String

    fun requestCancel()

    fun clearCancelState()

}
