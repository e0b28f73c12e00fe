package com.dradario.network.facebook

import com.dradario.mopub.ads.ConsentAwareNetwork
import com.mopub.mobileads.FacebookRewardedVideo

object FacebookRewardedVideoNetwork : ConsentAwareNetwork {

    override val networkClassName: String = FacebookRewardedVideo::class.java.name

    /**
     * Consent changes need no action here; only the class name is used, at SDK initialization.
     */
    override fun onConsentChanged(consentGiven: Boolean) = Unit
}
