/*
 * Watches the ad events for one promo impression and drives its flow controller. A load, load
 * failure, open or show failure stops a five-second timeout. cancelFlow is the shared ending: it
 * clears the waiting flag, removes the rewarded-ad entry from the dispatcher and cancels the flow.
 * When no static interstitial was loaded at the start, fallbackPending makes a later load show one
 * in the current activity. Closing an ad, or failing to show one, cancels the flow and then
 * requests another static interstitial.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads.promo

import android.app.Activity
import com.dradario.ads2.Advt
import com.dradario.ads2.AdvtError
import com.dradario.ads2.AdvtListener
import com.dradario.ads2.AdvtManager
import com.dradario.ads2.AdvtType
import com.dradario.ads2.RewardedAdvt
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsEventDispatcher
import com.dradario.custompromos.promos.PromoActionInterceptor
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal class PromoAdListener(internal val controller: PromoActionInterceptor.FlowController,
                               @Volatile private var fallbackPending: Boolean,
                               private val getAdvtManager: () -> AdvtManager?,
                               private val getCurrentActivity: () -> Activity?,
                               private val waitingForPromo: (Boolean) -> Unit,
                               private val listenersProxy: AdsEventDispatcher) : AdvtListener() {

    // Cancels the promo flow if no ad event arrives within five seconds
    private val timerSubscription = Observable.timer(5, TimeUnit.SECONDS).subscribe {
        cancelFlow(controller)
        // Clearing the flag stops a load that arrives after the timeout from showing the fallback
        // interstitial.
        fallbackPending = false
    }

    override fun onAdLoaded(advt: Advt<*>) {
        if (timerSubscription.isDisposed.not()) {
            timerSubscription.dispose()
        }
        // When the fallback is pending, the freshly loaded ad is shown now. If no activity can
        // host it, the flow is cancelled instead.
        if (fallbackPending) {
            val activity = getCurrentActivity()
            if (activity != null) {
                getAdvtManager()?.showIn(AdvtType.INTERSTITIAL_STATIC, activity)
            } else {
                cancelFlow(controller)
            }
        }
    }

    override fun onAdFailedToLoad(advt: Advt<*>?, error: AdvtError?) {
        if (timerSubscription.isDisposed.not()) {
            timerSubscription.dispose()
        }
        cancelFlow(controller)
    }

    override fun onAdOpened(advt: Advt<*>) {
        if (timerSubscription.isDisposed.not()) {
            timerSubscription.dispose()
        }
        waitingForPromo(false)
    }

    override fun onAdClicked(advt: Advt<*>?) {
        // A click hands the flow on through controller.click rather than cancelling it, so the
        // waiting flag is not cleared here.
        listenersProxy.removeListener(RewardedAdvt::class.java)
        controller.click()
    }

    override fun onAdClosed(advt: Advt<*>) {
        cancelFlow(controller)
        getAdvtManager()?.show(AdvtType.INTERSTITIAL_STATIC, null)
    }

    override fun onAdFailedToShow(advt: Advt<*>, error: AdvtError) {
        if (timerSubscription.isDisposed.not()) {
            timerSubscription.dispose()
        }
        cancelFlow(controller)
        getAdvtManager()?.show(AdvtType.INTERSTITIAL_STATIC, null)
    }

    /**
     * Used for the timeout, a load failure, a missing activity, a close and a show failure.
     */
    private fun cancelFlow(controller: PromoActionInterceptor.FlowController) {
        waitingForPromo(false)
        listenersProxy.removeListener(RewardedAdvt::class.java)
        controller.cancel()
    }
}
