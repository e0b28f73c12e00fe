package com.dradario.ads.unity

import com.dradario.mopub.ads.ConsentAwareNetwork
import com.mopub.mobileads.UnityRewardedVideo

object UnityNetworkAdapter : ConsentAwareNetwork {

    private val className = UnityRewardedVideo::class.java.name

    /**
     * Consent changes have no effect for this network.
     */
    override fun onConsentChanged(consent: Boolean) {

    }

    /**
     * The name is read once from UnityRewardedVideo when the object initialises.
     */
    override fun getNetworkClassName() = className

}
