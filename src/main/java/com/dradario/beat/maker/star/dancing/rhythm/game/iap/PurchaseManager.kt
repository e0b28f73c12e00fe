/*
 * Keeps the latest started activity, product list, billing purchaser and purchased SKU set in Rx
 * BehaviorSubjects, so late subscribers still get the current value. Construction starts tracking
 * started activities and begins purchaser setup, which waits for the first activity paired with a
 * product list. After setup succeeds, the purchaser is published and its purchased SKUs are
 * computed, cached and emitted. The first failed setup is retried once. Whenever the activity or
 * purchaser changes, the purchaser's weak activity reference is refreshed.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import android.app.Activity
import android.app.Application
import android.content.Context
import com.crashlytics.android.Crashlytics
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.custompromos.compat.EmptyActivityLifecycleCallbacks
import com.dradario.custompromos.utils.UserOptionsUtil
import com.dradario.inapplibrary.AndroidIaPurchaser
import com.dradario.inapplibrary.BillingService
import com.dradario.inapplibrary.IaProduct
import com.dradario.inapplibrary.google.InAppStore
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

class PurchaseManager(internal val application: Application) {
    /**
     * Assigned only after an activity and a product list are both available; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var iaPurchaser: AndroidIaPurchaser

    val purchaserSubject: BehaviorSubject<AndroidIaPurchaser> = BehaviorSubject.create<AndroidIaPurchaser>()
    private val activitySubject: BehaviorSubject<Activity> = BehaviorSubject.create<Activity>()
    val productsSubject: BehaviorSubject<List<IaProduct>> = BehaviorSubject.create<List<IaProduct>>()
    val purchasedItemsSubject: BehaviorSubject<Set<String>> = BehaviorSubject.create<Set<String>>()

    init {
        application.registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
            override fun onActivityStarted(activity: Activity?) {
                // Null activities are skipped because RxJava 2 subjects reject null values.
                activity?.let { activitySubject.onNext(it) }
            }
        })
        initPurchaser(true)
        // combineLatest waits until both subjects hold a value, then fires on every change, so the
        // purchaser always holds the most recently started activity without keeping it from being
        // collected.
        Observables.combineLatest(activitySubject, purchaserSubject)
            .subscribeNext({ (activity, purchaser) ->
                purchaser.activityRef = WeakReference(activity)
            })
    }

    /**
     * zip pairs activities and product lists in order, and take(1) completes after the first pair,
     * so each setup attempt builds at most one purchaser.
     */
    private fun observeActivityAndProducts(): Observable<Pair<Activity, List<IaProduct>>> =
        Observables.zip(activitySubject, productsSubject)
            .take(1L)

    /**
     * Duplicate cached entries collapse into one set element.
     */
    internal fun loadCachedPurchases(context: Context): Set<String> {
        return UserOptionsUtil.getCachedPurchasedItems(context).toSet()
    }

    internal fun initPurchaser(initialInitialization: Boolean) {
        observeActivityAndProducts().subscribeNext({ (activity, products) ->
            val context = activity.applicationContext
            // Only the first attempt emits the cached set, so subscribers see earlier purchases
            // before the store answers.
            if (initialInitialization) purchasedItemsSubject.onNext(loadCachedPurchases(context))

            // Assembled at runtime from scrambled parts; the last part is rotated by half its length
            val rotatedPart = "MzKuqp9c//Mt72zmQYssY3vgJ2J1w8qEowIDAQABxZEBOVKaXp0J+WX7Wdjpo9+sgoblIYDWveU/oauY"
            // Rounds half up for odd lengths: a length of 7 gives 4, so the first 4 characters
            // move to the end.
            val half = rotatedPart.length / 2 + (if (rotatedPart.length % 2 == 0) 0 else 1)

            val googleKey =
                StringBuilder()

                    .append("0PsKKJS8Valybgp5CmVa7gcNjUR9xfslrjAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM".reversed())
                    .append(StringReverser.reverse("gmY72sDl0kzhx4q3COVh/VZrJ3gkApaU1yJBMXJBArEv+85Q5sOZZHgfc1fFgwZRMRRGzp6E42GNi7"))
                    .append(StringReverser.reverse("8sJ1j7Sjq7GHB0GJ+dEPXWeTJbyE95jWwx2JVcDHbbiMH0IwvZ4dw+xHqu0HhmfND6aEs2qTTzoqiY"))
                    .append("+bshzieO/UeW3z9JgZ7/k7L2UKIEUB2InA6JrflemAGxh6tEARxxYWzqJyOZDVAwPIAaPJdZt8Ezec")
                    .append(rotatedPart.substring(half) + rotatedPart.substring(0, half))
                    .toString()


            val billingService: BillingService = InAppStore(googleKey)

            iaPurchaser = AndroidIaPurchaser(
                    activity,
                    billingService,
                    products,
                    {
                        // The subscription is made before publishing, so emitting the purchaser on
                        // the next step immediately triggers the recount.
                        purchaserSubject.subscribeNext { purchaser ->
                            val items = purchaser.products
                                .asSequence()
                                .filter { purchaser.storeResolver.isPurchased(it.sku) }
                                .map(IaProduct::sku)
                                .toSet()

                            // The cache is written before emitting, so the next launch's initial
                            // emission matches this set.
                            UserOptionsUtil.cachePurchaseItems(context, items)
                            purchasedItemsSubject.onNext(items)
                        }
                        purchaserSubject.onNext(iaPurchaser)
                    },
                    {
                        val message = "AndroidIaPurchaser initialization error. Failed in reinitialization: ${!initialInitialization} Error: $this"
                        Crashlytics.logException(Throwable(message))
                        // The retry passes false, so a second failure is logged without recursing
                        // further.
                        if (initialInitialization) initPurchaser(false)
                    }
            )

        })
    }
}
