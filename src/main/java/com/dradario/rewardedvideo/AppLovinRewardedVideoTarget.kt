/*
 * Singleton that names a network adapter class by its fully qualified name; consent changes have
 * no effect.
 */
package com.dradario.rewardedvideo

import com.dradario.mopub.ads.ConsentAwareNetwork

object AppLovinRewardedVideoTarget : ConsentAwareNetwork {
    private val className = "com.mopub.mobileads.AppLovinRewardedVideo"

    override val networkClassName: String
        get() = className

    override fun onConsentChanged(consent: Boolean) {
    }
}
