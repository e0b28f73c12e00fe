package com.dradario.network.ironsource

import com.dradario.mopub.ads.ConsentAwareNetwork
import com.mopub.mobileads.IronSourceRewardedVideo

object IronSourceRewardedVideoNetwork : ConsentAwareNetwork {

    override val networkClassName: String = IronSourceRewardedVideo::class.java.name

    /**
     * Consent changes need no action here; only the class name is used, at SDK initialization.
     */
    override fun onConsentChanged(consentGiven: Boolean) = Unit
}
