/*
 * Adapts a Google Play billing helper to the library's BillingService interface. loadProducts must
 * run first: it stores the product list, creates the helper with the key and starts setup, then
 * queries the inventory. The last successful query result is cached and backs the price, purchase
 * and trial lookups. Query, purchase and consume results arrive through listener objects and are
 * turned into the caller's success, cancel or error callbacks, with failed IabResults rethrown as
 * IaException by checkResult.
 */
package com.dradario.inapplibrary.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dradario.inapplibrary.BillingService
import com.dradario.inapplibrary.IaException
import com.dradario.inapplibrary.IaProduct
import com.dradario.inapplibrary.IaProduct.ProductType
import com.dradario.inapplibrary.PurchaseFlow
import com.dradario.inapplibrary.google.billing.IabHelper
import com.dradario.inapplibrary.google.billing.IabResult
import com.dradario.inapplibrary.google.billing.Inventory

class InAppStore(private val key: String) : BillingService {

    /**
     * Supplies the sku lists for every query and consume; repeated loadProducts calls append to it
     * rather than replace it.
     */
    private val products = mutableListOf<IaProduct>()

    /**
     * Null until a query succeeds, and in that state every getter returns its empty default.
     */
    private var inventory: Inventory? = null

    /**
     * Created in loadProducts, so any call before it throws UninitializedPropertyAccessException.
     */
    private lateinit var iabHelper: IabHelper

    override fun loadProducts(context: Context, productsList: List<IaProduct>, onInited: () -> Unit, onError: (Throwable) -> Unit) {
        // An empty list fails with IllegalArgumentException before the helper is created.
        require(productsList.isNotEmpty()) { "products list is empty" }
        products.addAll(productsList)
        iabHelper = IabHelper(context, key)
        iabHelper.enableDebugLogging()
        iabHelper.startSetup(object : IabHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: IabResult) {
                try {
                    // The inventory is queried only after setup succeeds; a failed setup result
                    // throws here and reaches onError, as does any exception from starting the
                    // query.
                    checkResult(result)
                    queryInventory(onInited, onError)
                } catch (e: Exception) {
                    Log.d("InApp", "catch {$e}")
                    onError(e)
                }
            }
        })
    }

    override fun initialize(activity: Activity, onInited: () -> Unit, onError: (Throwable) -> Unit) {
        // Re-queries on the UI thread with the products and helper from loadProducts; exceptions
        // such as unfinished setup go to onError instead of escaping the runnable.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                try {
                    queryInventory({ onInited() }, { err -> onError(err) })
                } catch (e: Exception) {
                    onError(e)
                }
            }
        })
    }

    override fun restorePurchases(activity: Activity, onCleared: () -> Unit, onError: (Throwable) -> Unit) {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // Only consumables marked bought are consumed, and skus with no purchase in the
                // cached inventory are dropped. Example: A (consumable, bought), B (consumable,
                // not bought) and C (non-consumable) yield at most A's purchase.
                val consumables = products.filter { it.productType == ProductType.CONSUMABLE && it.isBought }
                val purchases = consumables.mapNotNull { inventory?.getPurchase(it.sku) }
                iabHelper.checkSetupDone()
                iabHelper.consumeAsync(purchases, object : IabHelper.OnConsumeMultiFinishedListener {
                    override fun onConsumeMultiFinished(results: List<IabResult>) {
                        try {
                            // The first failed result throws, so onError receives that failure.
                            checkResults(results)
                            // Runs only when every result is a success.
                            onCleared()
                        } catch (e: Exception) {
                            onError(e)
                        }
                    }
                })
            }
        })
    }

    fun queryInventory(onInited: () -> Unit, onError: (Throwable) -> Unit) {
        iabHelper.checkSetupDone()
        // Consumables and non-consumables go in the first sku list and subscriptions in the
        // second.
        val consumables = products.filter { it.productType == ProductType.CONSUMABLE || it.productType == ProductType.NON_CONSUMABLE }
        val nonChoiceSkuList = consumables.map { it.sku }
        val subscriptions = products.filter { it.productType == ProductType.SUBSCRIPTION }
        val choiceSkuList = subscriptions.map { it.sku }
        iabHelper.queryInventoryAsync(nonChoiceSkuList, choiceSkuList, object : IabHelper.QueryInventoryFinishedListener {
            override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?) {
                if (result.isSuccess) {
                    // Replaced only on success; on failure the previous inventory stays and the
                    // message reaches onError as an IaException.
                    this@InAppStore.inventory = inventory
                    onInited()
                } else onError(IaException(result.message))
            }
        })
    }

    override fun purchase(activity: Activity, sku: String, productType: ProductType, onPurchased: (String, String?) -> Unit,
                          onCanceled: (String) -> Unit, onError: (String, Throwable) -> Unit) {
        require(sku.isNotBlank())
        try {
            iabHelper.checkSetupDone()
            // Subscriptions use the item type "subs", and both one-time product types use "inapp".
            val requestCode = when (productType) {
                ProductType.SUBSCRIPTION -> "subs"
                ProductType.CONSUMABLE, ProductType.NON_CONSUMABLE -> "inapp"
            }
            iabHelper.launchPurchaseFlow(activity, sku, requestCode, PurchaseCallback { result, purchase ->
                // -1005: the purchase flow was canceled by the user
                if (result.responseCode == -1005) {
                    onCanceled(sku)
                } else {
                    try {
                        checkResult(result)
                        // The order id is null when the helper delivers no purchase.
                        onPurchased(sku, purchase?.orderId)
                    } catch (e: Exception) {
                        onError(sku, e)
                    }
                }
            }, "")
        } catch (e: Exception) {
            // Reports exceptions thrown while starting the flow, such as unfinished setup, against
            // the same sku.
            onError(sku, e)
        }
    }

    override fun registerSkuListener(sku: String, listener: PurchaseFlow.ClearCallback) {
        val onSuccess: (String) -> Unit = listener::onSkuCleared
        val onError: (String, Throwable) -> Unit = listener::onSkuError
        // Reads the helper's inventory rather than the cached one; with no purchase for the sku,
        // there is nothing to consume and the sku counts as cleared.
        val purchase = iabHelper.inventory?.getPurchase(sku)
        // A failed consume result, or an exception while starting the consume, goes to onSkuError;
        // a success goes to onSkuCleared.
        purchase?.let {
            try {
                iabHelper.checkSetupDone()

                iabHelper.consumeAsync(purchase, object : IabHelper.OnConsumeFinishedListener {
                    override fun onConsumeFinished(result: IabResult) {
                        try {
                            checkResult(result)
                            onSuccess(sku)
                        } catch (e: Exception) {
                            onError(sku, e)
                        }
                    }
                })
            } catch (e: Exception) {
                onError(sku, e)
            }
        } ?: onSuccess(sku)
    }

    override fun registerListener(listener: PurchaseFlow.ClearCallback) {
        // Runs after the bulk consume: it re-queries every sku as one list with no subscription
        // list and replaces the cache before calling onCleared.
        val onSuccess: () -> Unit = {
            val allSku = products.map { it.sku }
            iabHelper.queryInventoryAsync(allSku, null, object : IabHelper.QueryInventoryFinishedListener {
                override fun onQueryInventoryFinished(result: IabResult, inv: Inventory?) {
                    try {
                        checkResult(result)
                        this@InAppStore.inventory = inv
                        listener.onCleared()
                    } catch (e: Exception) {
                        listener.onSkuError("", e)
                    }
                }
            })
        }
        val onError: (Throwable) -> Unit = { e -> listener.onSkuError("", e) }
        try {
            iabHelper.checkSetupDone()
            // Consumes every purchase in the cached inventory; the per-item results are not
            // inspected before the re-query.
            iabHelper.consumeAsync(inventory?.allPurchases, object : IabHelper.OnConsumeMultiFinishedListener {
                override fun onConsumeMultiFinished(results: List<IabResult>) {
                    onSuccess()
                }
            })
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * The lookups read the cached inventory and fall back to an empty string, 0f or 0 when nothing
     * is loaded or the sku has no details.
     */
    override fun getPrice(sku: String): String = inventory?.getSkuDetails(sku)?.price ?: ""

    override fun getPriceAmount(sku: String): Float = inventory?.getSkuDetails(sku)?.priceAmount ?: 0f

    override fun getCurrencyCode(sku: String): String = inventory?.getSkuDetails(sku)?.currencyCode ?: ""

    /**
     * Reflects only the last successful query, not purchases made since.
     */
    override fun isPurchased(sku: String): Boolean = inventory?.getPurchase(sku) != null

    override fun getTrialDays(sku: String): Long = inventory?.getSkuDetails(sku)?.trialDays ?: 0

    override fun getTitle(sku: String): String = inventory?.getPurchase(sku)?.orderId ?: ""

    /**
     * @param requestCode The request code, only 5446 is handled

     * @param resultCode The result code
     *
     * @param data Intent
     *
     * @return true if onActivityResult was handled successfully
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = when {
        // Only RESULT_OK and RESULT_CANCELED with the handled request code reach the helper, whose
        // answer is returned; all other combinations return false.
        5446 != requestCode -> false
        resultCode == Activity.RESULT_OK -> iabHelper.handleActivityResult(requestCode, resultCode, data)
        resultCode == Activity.RESULT_CANCELED -> iabHelper.handleActivityResult(requestCode, resultCode, data)
        else -> false
    }

    /**
     * Converts a failed result into an IaException carrying its message, so setup, query, purchase
     * and consume failures share one catch path.
     */
    private fun checkResult(result: IabResult) { if (!result.isSuccess) throw IaException(result.message) }

    private fun checkResults(results: List<IabResult>) { results.forEach { checkResult(it) } }
}
