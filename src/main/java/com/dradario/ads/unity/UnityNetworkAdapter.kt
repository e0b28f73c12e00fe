package com.dradario.ads.unity

import com.dradario.mopub.ads.ConsentAwareNetwork

object UnityNetworkAdapter : ConsentAwareNetwork {

    private val className = "com.mopub.mobileads.UnityRewardedVideo"

    /**
     * Consent changes have no effect for this network.
     */
    override fun onConsentChanged(consent: Boolean) {

    }

    /**
     * The name of Unity's rewarded-video adapter class, kept once when the object initialises.
     */
    override val networkClassName get() = className

}
