/*
 * Shows a rewarded video and turns MoPub's close and completion callbacks into the source's
 * onRewarded or onClosed calls. Before handing off to the base show, it registers a one-off
 * manager listener. When an ad opens and is a MoPubRewardedVideoAd, that listener installs a fresh
 * video listener on the ad. The manager listener removes itself on the first close, load failure
 * or show failure, so each show call adds one listener.
 */
package com.dradario.ads.mopub

import android.app.Activity
import com.dradario.ads3.Logger
import com.dradario.ads3.RewardedVideoSource
import com.dradario.ads2.Advt
import com.dradario.ads2.AdvtError
import com.dradario.ads2.AdvtListener
import com.dradario.ads2.AdvtManager
import com.dradario.mopub.ads.MoPubRewardedVideoAd
import com.dradario.mopub.ads.RewardedVideoListenerAdapter
import com.mopub.common.MoPubReward

class MopubRewardedSource(activity: Activity, manager: AdvtManager) : RewardedVideoSource(activity, manager) {

    private val advtManager = manager

    override fun show() {
        // Registered before super.show() so that callbacks fired while the show starts are already
        // caught.
        advtManager.addListener(object : AdvtListener() {

            override fun onAdOpened(ad: Advt<*>) {
                super.onAdOpened(ad)
                if (ad is MoPubRewardedVideoAd) {
                    ad.rewardedVideoListener = object : RewardedVideoListenerAdapter() {

                        // A new adapter is built for each opened ad, so a completion from an
                        // earlier show never counts toward this one.
                        private var rewarded = false

                        // On close, a completed video is reported as onRewarded; a close without
                        // completion is reported as onClosed.
                        override fun onRewardedVideoClosed(adUnitId: String) {
                            if (rewarded) {
                                listener.onRewarded()
                            } else {
                                listener.onClosed()
                            }
                        }

                        override fun onRewardedVideoCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) {
                            rewarded = true
                        }

                    }
                }
            }

            override fun onAdClosed(ad: Advt<*>) {
                detach()
                super.onAdClosed(ad)
                Logger.log("MopubRewardedSource", "onAdClosed")
            }

            override fun onAdFailedToShow(ad: Advt<*>, error: AdvtError) {
                detach()
                super.onAdFailedToShow(ad, error)
                Logger.log("MopubRewardedSource", "onAdFailedToShow $error")
            }

            override fun onAdFailedToLoad(ad: Advt<*>, error: AdvtError) {
                detach()
                super.onAdFailedToLoad(ad, error)
                Logger.log("MopubRewardedSource", "onAdFailedToLoad $error")
            }

            // Removes this manager listener; each terminal callback calls it before the base
            // handling.
            private fun detach() {
                advtManager.removeListener(this)
            }

        })

        super.show()
    }

}
