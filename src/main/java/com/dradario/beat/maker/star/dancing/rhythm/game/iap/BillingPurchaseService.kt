/*
 * Runs store connection and in-app purchases as RxJava streams on top of the purchaser that
 * PurchaseManager publishes through purchaserSubject. Both connect and purchase use only the first
 * purchaser from that subject, so they wait until one has been emitted. purchase finds the product
 * by sku, logs a start event, runs the store flow and turns its callback into a Single. A
 * completed purchase also updates the cached set of owned skus and pushes it to
 * purchasedItemsSubject. connect initializes the purchaser's store resolver and completes when the
 * resolver reports cleanup.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import com.crashlytics.android.Crashlytics
import com.dradario.custompromos.utils.UserOptionsUtil
import com.dradario.inapplibrary.AndroidIaPurchaser
import com.dradario.inapplibrary.IaProduct
import com.dradario.inapplibrary.PurchaseFlow
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class BillingPurchaseService(

        private val purchaserInitializer: PurchaseManager,
        private val billingAnalytics: PurchaseAnalytics
) : PurchaseService {

    private val purchaserSubject = purchaserInitializer.purchaserSubject

    override fun connect(): Completable {
        // ConnectMapper wraps the first purchaser in a Completable built from PurchaseCompletable,
        // so nothing touches the store until the result is subscribed.
        return purchaserSubject.firstElement()
                .flatMapCompletable(ConnectMapper)
    }

    override fun purchase(id: String, purchaseData: PurchaseRequest): Single<PurchaseResult> {
        return purchaserSubject.firstElement()
                .timeout(5, TimeUnit.SECONDS)
                .flatMapSingle {
                    // The inner it is each product and shadows the purchaser; the first product
                    // whose sku equals id is used.
                    val product = it.products.firstOrNull { it.sku == id }
                    if (product != null) {
                        Single.create(PurchaseSingleOnSubscribe(this, product, purchaseData, it))
                    } else {
                        // An unknown sku ends the Single with an error, so neither analytics nor
                        // the store flow starts.
                        Single.error<PurchaseResult>(Throwable("No such product: $id"))
                    }
                }
    }

    private class PurchaseSingleOnSubscribe(
            private val service: BillingPurchaseService,
            private val product: IaProduct,
            private val request: PurchaseRequest,
            private val flow: PurchaseFlow
    ) : SingleOnSubscribe<PurchaseResult> {

        /**
         * Every callback path ends in onSuccess, so cancellation and store failure reach the
         * caller as CANCEL or ERROR values rather than as Rx errors.
         */
        override fun subscribe(emitter: SingleEmitter<PurchaseResult>) {
            val purchaseData = toPurchaseData(product, request)
            // The start event is logged before the store flow begins, so it is recorded even for
            // purchases that are later cancelled or fail.
            service.billingAnalytics.logStartEvent(purchaseData)
            val callback = object : PurchaseFlow.PurchaseCallback {
                override fun onPurchaseCanceled(product: IaProduct) {
                    emitter.onSuccess(PurchaseResult.CANCEL)
                }

                override fun onPurchaseFailed(product: IaProduct, error: Throwable) {
                    Crashlytics.logException(Throwable("onPurchaseError. " + "Tried to buy ${product.sku}. Error: " + error))
                    service.purchaserInitializer.initPurchaser(false)
                    emitter.onSuccess(PurchaseResult.ERROR)
                }

                override fun onOwned(product: IaProduct) {
                    val successPurchaseData = toPurchaseData(product, request)
                    service.billingAnalytics.logSuccessEvent(successPurchaseData)
                    service.purchaserInitializer.apply {
                        val purchaserContext = application.applicationContext
                        val purchaseCache = loadCachedPurchases(purchaserContext)
                        // The cache is a set of skus, so {"a"} plus "b" gives {"a","b"}, while
                        // {"a"} plus "a" stays {"a"}.
                        val newPurchaseCache = purchaseCache + product.sku
                        UserOptionsUtil.cachePurchaseItems(application.applicationContext, newPurchaseCache)
                        // The updated set is stored and pushed to purchasedItemsSubject before
                        // SUCCESS is emitted.
                        purchasedItemsSubject.onNext(newPurchaseCache)
                        emitter.onSuccess(PurchaseResult.SUCCESS)
                    }
                }
            }

            flow.purchase(product, callback)
        }
    }

    private class PurchaseCompletable(private val purchaser: AndroidIaPurchaser) : CompletableOnSubscribe {

        override fun subscribe(subscriber: CompletableEmitter) {
            val purchaseCallbackListener = PurchaseCallbackListener(subscriber)
            // If the activity reference yields null, the Completable fails with
            // ContextMissedException and the store resolver is never initialized.
            val activity = purchaser.activityRef.get()
            if (activity != null) {
                purchaser.storeResolver.initialize(
                        activity,
                        AndroidIaPurchaser.RestorePurchasesAction(purchaser, purchaseCallbackListener),
                        AndroidIaPurchaser.RestoreFailureHandler(purchaser, purchaseCallbackListener)
                )
            } else {
                purchaseCallbackListener.onError(AndroidIaPurchaser.ContextMissedException())
            }
        }

        /**
         * Bridges the store's cleanup callback to the Completable: onCleared completes it, and
         * onError fails it with the given error.
         */
        class PurchaseCallbackListener(private val subscriber: CompletableEmitter) : PurchaseFlow.CleanupCallback {
            override fun onError(error: Throwable) {
                subscriber.onError(error)
            }

            override fun onCleared() {
                subscriber.onComplete()
            }
        }
    }

    private object ConnectMapper : Function<AndroidIaPurchaser, Completable> {
        override fun apply(purchaser: AndroidIaPurchaser): Completable = Completable.create(PurchaseCompletable(purchaser))
    }

    companion object {
        /**
         * Builds the data for both the start and success events from the product and the request's
         * source, pack name and promo name.
         */
        private fun toPurchaseData(product: IaProduct, request: PurchaseRequest) =
                PurchaseAnalytics.PurchaseData(product, request.source, request.packName, request.promoName)
    }
}
