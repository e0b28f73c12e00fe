/*
 * Handles promo actions named "subscription_promo" by opening PremiumActivity over the activity
 * that is currently started. A lifecycle callback, registered on the Application at construction,
 * keeps a weak reference to the latest started activity. While waitingForPromo holds true, every
 * event returns true and nothing opens; otherwise it returns false.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.promo

import android.app.Activity
import android.app.Application
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseSource
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumActivity
import com.dradario.custompromos.compat.EmptyActivityLifecycleCallbacks
import com.dradario.custompromos.promos.PromoActionInterceptor
import com.dradario.custompromos.promos.config.CustomActionConfig
import com.dradario.promo.interceptors.ActionFilteredInterceptor
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

class SubscriptionPromoHandler(
    app: Application,
    private val waitingForPromo: BehaviorSubject<Boolean>
) : ActionFilteredInterceptor() {

    private val promoActionNames = listOf("subscription_promo")

    /**
     * The reference is weak so a stopped activity can still be garbage collected; when it is
     * empty, no activity is started.
     */
    private var currentActivity: WeakReference<Activity> = WeakReference(null)

    private val lifecycleCallbacks = object : EmptyActivityLifecycleCallbacks() {
        override fun onActivityStarted(activity: Activity?) {
            super.onActivityStarted(activity)
            currentActivity = WeakReference(activity)
        }

        override fun onActivityStopped(activity: Activity?) {
            // The next activity's onStarted can run before the previous activity's onStopped, so
            // clearing without this check would drop the newly started activity.
            if (currentActivity.get() == activity) {
                currentActivity.clear()
            }
            super.onActivityStopped(activity)
        }
    }

    init {
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override val actionNames: List<String>
        get() = promoActionNames

    override fun interceptEvent(eventType: String, flowController: PromoActionInterceptor.FlowController): Boolean {

        // A null value counts as not waiting.
        if (waitingForPromo.value == true) {
            return true
        }

        (flowController.promoDetails as? CustomActionConfig)?.let { config ->
            if (config.actionName == promoActionNames[0]) {
                // If no activity is started, the promo is skipped, but false is still returned.
                currentActivity.get()?.let { activity ->
                    PremiumActivity.start(activity, PurchaseSource.ON_LAUNCH, config.promoName)
                }
            }
        }

        return false
    }
}
