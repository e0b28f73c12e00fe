/*
 * Drives in-app purchases for one activity through a BillingService. Construction starts product
 * loading, and a successful load fills each IaProduct from the store and then restores purchases;
 * onSuccess is called only after that. A cancel request that CancelPurchaseActivity left in
 * CancelPurchaseStorage is carried out during this start-up, and onSuccess is held back until the
 * store reports the request cleared. purchase maps store results onto a PurchaseCallback. The
 * activity is held weakly, so the later steps that hand it to the store first check that it is
 * still alive.
 */
package com.dradario.inapplibrary

import android.app.Activity
import android.util.Log
import java.lang.ref.WeakReference

class AndroidIaPurchaser(
        context: Activity,
        val storeResolver: BillingService,
        val products: List<IaProduct>,
        private val onSuccess: (() -> Unit)?,
        private val onError: (Throwable.() -> Unit)?
) : PurchaseFlow {

    private companion object {
        private var TAG = "InApp"
    }

    /**
     * Held weakly so this object does not keep the activity alive; get() yields null once the
     * activity is collected, and the later steps treat that as a missing context.
     */
    var activityRef = WeakReference<Activity>(context)
    /**
     * Declared before the init block, so it is already set if the store calls back from inside
     * loadProducts.
     */
    private var cancelStorage: CancelPurchaseStorage = SharedPrefsCancelStorage(context)

    /**
     * Loading starts at construction. Success goes to onStoreInited, and failure goes to
     * onStoreInitError, which logs it and forwards it to the onError lambda.
     */
    init {
        storeResolver.loadProducts(
                context,
                products,
                ::onStoreInited,
                ::onStoreInitError
        )
    }

    /**
     * Reported through the error paths when activityRef no longer holds an activity.
     */
    class ContextMissedException : NullPointerException("Context missed. Activity is null")

    /**
     * Callable that refreshes product fields from the store, then initializes the store again with
     * the live activity. Success is reported as callback.onCleared, and any failure, including a
     * collected activity, as callback.onError.
     */
    class RestorePurchasesAction(
            private val purchaser: AndroidIaPurchaser,
            private val callback: PurchaseFlow.CleanupCallback
    ) : () -> Unit {
        override fun invoke() {
            purchaser.refreshProducts()
            val init = {
                callback.onCleared()
            }
            val fail: (Throwable) -> Unit = {
                callback.onError(it)
            }

            with(purchaser) {
                with(activityRef) {

                    this.get()?.let {
                        storeResolver.initialize(it, init, fail)
                    } ?: fail(ContextMissedException())
                }
            }
        }
    }

    /**
     * Callable that passes the error it receives to callback.onError.
     */
    class RestoreFailureHandler(
            private val purchaser: AndroidIaPurchaser,
            private val callback: PurchaseFlow.CleanupCallback
    ) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            callback.onError(error)
        }
    }

    /**
     * Overwrites fields in place on every product in products, so callers holding the same
     * IaProduct objects see the new values.
     */
    private fun loadProductDetails() {
        with(storeResolver) {
            products.forEach {
                it.apply {
                    price = getPrice(sku)
                    // The store amount is divided by one million; for example, 1990000 becomes
                    // 1.99.
                    priceAmount = (getPriceAmount(sku).toFloat() / 1000000)
                    currency = getCurrencyCode(sku)
                    isBought = isPurchased(sku)
                    trialPeriod = getTrialDays(sku)
                    orderId = getTitle(sku)
                }
            }
        }
    }

    private fun refreshProducts() {
        loadProductDetails()
    }

    private fun getOnSuccess() = this.onSuccess

    /**
     * Logs under TAG first; when the onError lambda is null, the error is only logged.
     */
    private fun onError(e: Throwable) {
        Log.w(TAG, e)
        onError?.invoke(e)
    }

    private fun onStoreInitError(e: Throwable) {
        onError(e)
    }

    /**
     * isBought is set before the callback runs, so onOwned already sees the product marked as
     * owned.
     */
    private fun markOwned(product: IaProduct, callback: PurchaseFlow.PurchaseCallback) {
        product.isBought = true
        callback.onOwned(product)
    }

    private fun notifyCanceled(product: IaProduct, callback: PurchaseFlow.PurchaseCallback) =
            callback.onPurchaseCanceled(product)

    private fun notifyPurchaseError(product: IaProduct, error: Throwable, callback: PurchaseFlow.PurchaseCallback) =
            callback.onPurchaseFailed(product, error)

    // Returns true when a cancel request stored by CancelPurchaseActivity is being handled.
    private fun handlePendingCancel(
            onCleared: () -> Unit,
            onError: Throwable.() -> Unit
    ): Boolean {

        // With no stored request this returns false, and the caller reports success at once.
        if (cancelStorage.needsCancel()) {

            // The adapter runs onCleared and erases the stored request once the store reports a
            // clear. On a store error only onError runs, so the request stays stored and is
            // handled again on the next start-up.
            val callback = ClearCallbackAdapter(
                    purchaser = this@AndroidIaPurchaser,
                    errorAction = onError,
                    clearedAction = onCleared
            )

            // Cancel-all takes precedence over the single stored sku.
            if (cancelStorage.needsCancelAll()) {
                storeResolver.registerListener(callback)
            } else if (cancelStorage.needsCancel()) {
                storeResolver.registerSkuListener(cancelStorage.getSkuForCancel(), callback)
            }
            // True tells the caller that onSuccess will come through the adapter instead.
            return true
        }

        return false
    }

    private class ClearCallbackAdapter(
            private val purchaser: AndroidIaPurchaser,
            private val errorAction: Throwable.() -> Unit,
            private val clearedAction: () -> Unit
    ) : PurchaseFlow.ClearCallback {
        override fun onSkuCleared(sku: String) {
            finishClear()
        }

        override fun onCleared() {
            finishClear()
        }

        override fun onSkuError(sku: String, error: Throwable) {
            errorAction(error)
        }

        /**
         * Runs the caller's action first and then erases the stored state, for both sku-level and
         * full clears.
         */
        private fun finishClear() {
            clearedAction()
            purchaser.cancelStorage.clearCancelState()
        }

    }

    /**
     * A successful purchase stores the order id and reports through onOwned, a cancel through
     * onPurchaseCanceled. A store failure is reported through onPurchaseFailed with its error.
     */
    override fun purchase(product: IaProduct, callback: PurchaseFlow.PurchaseCallback) {

        // If the activity has been collected, no purchase starts and no callback is invoked.
        with(activityRef) {

            get()?.let {

                with(storeResolver) {

                    // A null order id from the store is saved as an empty string.
                    purchase(
                            activity = it,
                            product = product.sku,
                            productType = product.productType,
                            onSuccess = { _, orderId ->
                                product.orderId = orderId.orEmpty()
                                markOwned(product, callback)
                            },
                            onCancel = {
                                notifyCanceled(product, callback)
                            },
                            onError = { _, error ->
                                notifyPurchaseError(product, error, callback)
                            }
                    )
                }

            }
        }

    }

    /**
     * Products are filled before onSuccess can fire. A missing activity is reported as
     * ContextMissedException through onError.
     */
    private fun onStoreInited() {
        loadProductDetails()

        activityRef.run {

            get()?.let {

                with(storeResolver) {

                    // After a successful restore, a stored cancel request defers onSuccess until
                    // its clear completes; without one, onSuccess runs immediately. Restore errors
                    // and clear errors both go through onStoreInitError.
                    restorePurchases(
                            activity = it,
                            onSuccess = {
                                if (!handlePendingCancel(
                                        onCleared = { getOnSuccess()?.invoke() },
                                        onError = this@AndroidIaPurchaser::onStoreInitError
                                )) getOnSuccess()?.invoke()
                            },
                            onError = this@AndroidIaPurchaser::onStoreInitError
                    )

                }
            } ?: this@AndroidIaPurchaser.onError(ContextMissedException())

        }

    }

}
