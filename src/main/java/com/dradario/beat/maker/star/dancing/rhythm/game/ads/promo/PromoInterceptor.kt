/*
 * Intercepts promo flow events and, for a promo impression, tries to show a static interstitial.
 * It stores a new PromoAdListener under the dispatcher's rewarded-ad key and sets the shared
 * waiting subject to true. That listener's callbacks later push false. interceptEvent returns true
 * only when it skips an impression because one is already pending or the network is down, and
 * false in every other case.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads.promo

import android.app.Activity
import com.dradario.ads2.Advt
import com.dradario.ads2.AdvtManager
import com.dradario.ads2.AdvtType
import com.dradario.ads2.RewardedAdvt
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsEventDispatcher
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag.NetworkStateProvider
import com.dradario.custompromos.promos.PromoActionInterceptor
import io.reactivex.subjects.BehaviorSubject

internal class PromoInterceptor(private val getAdvtManager: () -> AdvtManager?,
                                private val getCurrentActivity: () -> Activity?,
                                private val waitingForPromo: BehaviorSubject<Boolean>,
                                private val listenersProxy: AdsEventDispatcher,
                                private val networkStateProvider: NetworkStateProvider) : PromoActionInterceptor() {

    override fun interceptEvent(type: String, controller: FlowController): Boolean {
        when (type) {
            "promo_impression" -> {
                val waiting = waitingForPromo.value
                // A null subject value counts as not waiting. For example, null while connected
                // goes ahead, and true skips and returns true.
                if (waiting != true && networkStateProvider.isConnected) {
                    // With no manager, nothing is registered or shown, yet false is still
                    // returned.
                    getAdvtManager()?.let { manager ->
                        val staticLoaded = manager.isLoaded(AdvtType.INTERSTITIAL_STATIC)
                        // Assigning under the same key replaces the listener from any earlier
                        // impression.
                        listenersProxy.listeners[RewardedAdvt::class.java] = PromoAdListener(
                                controller = controller,
                                fallbackPending = staticLoaded.not(),
                                getAdvtManager = getAdvtManager,
                                getCurrentActivity = getCurrentActivity,
                                waitingForPromo = { waiting -> waitingForPromo.onNext(waiting) },
                                listenersProxy = listenersProxy
                        )
                        // Marks a promo as pending, so later impressions are skipped until a
                        // listener callback sends false.
                        waitingForPromo.onNext(true)
                        val activity = getCurrentActivity()
                        // A loaded ad is shown in the current activity at once. Otherwise show is
                        // called with empty extras, and the listener, created with fallbackPending
                        // true when nothing was loaded, shows the ad once it loads.
                        if (staticLoaded && activity != null) {
                            manager.showIn(AdvtType.INTERSTITIAL_STATIC, activity)
                        } else {
                            manager.show(AdvtType.INTERSTITIAL_STATIC, Advt.Extras())

                        }
                    }
                    return false
                } else {
                    return true
                }
            }
            else -> return false
        }
    }
}
