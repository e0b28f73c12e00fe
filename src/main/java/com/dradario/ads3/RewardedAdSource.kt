/*
 * Adapts an ad source's rewarded-video callbacks to AdEvents. Each no-fill, video or network error
 * becomes onAdFailed with the matching AdError, and load, open, close and reward map to ready,
 * shown, closed and rewarded. FlagResettingListener can wrap a listener so that adShowing drops
 * back to false after a close, reward or failure.
 */
package com.dradario.ads3

import com.dradario.ads3.api.AdSource
import com.dradario.ads3.api.RewardedListener

class RewardedAdSource(val source: AdSource) : RewardedListener, AdEvents {

    /**
     * Must be assigned before the first callback; otherwise every forwarder throws on the
     * uninitialised property.
     */
    lateinit var listener: AdEvents.AdListener

    var adShowing = false
    
    
    override fun onNoFill() {
        listener.onAdFailed(AdEvents.AdError.NO_FILL)
    }

    override fun onVideoError() {
        listener.onAdFailed(AdEvents.AdError.VIDEO_ERROR)
    }

    override fun onNetworkError() {
        listener.onAdFailed(AdEvents.AdError.NETWORK_ERROR)
    }

    override fun onLoaded() {
        listener.onAdReady()
    }

    override fun onVideoOpened() {
        listener.onAdShown()
    }

    override fun onClosed() {
        listener.onAdClosed()
    }

    override fun onRewarded() {
        listener.onAdRewarded()
    }

    inner class FlagResettingListener(private val wrapped: AdEvents.AdListener) : AdEvents.AdListener {

        override fun onAdReady() {
            wrapped.onAdReady()
        }

        override fun onAdShown() {
            wrapped.onAdShown()
        }

        override fun onAdClosed() {
            wrapped.onAdClosed()
            adShowing = false
        }

        override fun onAdRewarded() {
            wrapped.onAdRewarded()
            adShowing = false
        }

        override fun onAdFailed(error: AdEvents.AdError) {
            wrapped.onAdFailed(error)
            adShowing = false
        }

    }
}
