package com.dradario.rewardedvideo

import com.dradario.mopub.ads.ConsentAwareNetwork
import com.mopub.mobileads.AppLovinRewardedVideo

/**
 * Names AppLovin's rewarded-video adapter class for consent handling.
 */
object AppLovinRewardedVideoTarget : ConsentAwareNetwork {
    private val className = AppLovinRewardedVideo::class.java.name

    override val networkClassName: String
        get() = className

    /**
     * Consent changes cause no action for this network.
     */
    override fun onConsentChanged(consent: Boolean) {
    }
}
