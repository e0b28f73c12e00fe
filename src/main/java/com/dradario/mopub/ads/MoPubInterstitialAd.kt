/*
 * Drives a MoPubInterstitial through AdLoader. initInterstitial creates it and registers this
 * object as its listener, and the interstitial's callbacks map to AdLoader and the base
 * notifications. Before initInterstitial or after onPause, load and show do nothing and isAdReady
 * is false, so show reports NO_FILL.
 */
package com.dradario.mopub.ads

import android.app.Activity
import com.dradario.ads2.AdvtType
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

class MoPubInterstitialAd(activity: Activity, type: AdvtType)
    : AdLoader(activity, type),
    MoPubInterstitial.InterstitialAdListener {

    private var interstitial: MoPubInterstitial? = null

    fun initInterstitial(id: String){
        interstitial = MoPubInterstitial(activity, id)
        interstitial!!.setInterstitialAdListener(this)
    }

    override fun loadAd() {
        interstitial?.load()
    }

    override fun isAdReady(): Boolean = interstitial?.isReady ?: false

    override fun showAd() { interstitial?.show() }

    /**
     * Destroys the interstitial and unhooks this listener on pause; initInterstitial must be
     * called again before the next load.
     */
    override fun onPause() {
        super.onPause()
        interstitial?.apply {
            destroy()
            setInterstitialAdListener(null)
            interstitial = null
        }
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) = onAdLoaded()

    override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
        reportError(errorCode)
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial) = notifyOpened()

    override fun onInterstitialClicked(interstitial: MoPubInterstitial) = notifyClicked()

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial) = notifyClosed()
}
