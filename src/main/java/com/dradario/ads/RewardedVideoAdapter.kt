package com.dradario.ads

import com.dradario.mopub.ads.ConsentAwareNetwork
import com.mopub.mobileads.GooglePlayServicesRewardedVideo

internal object RewardedVideoAdapter : ConsentAwareNetwork {

    /**
     * The network is identified by the fully qualified class name of
     * GooglePlayServicesRewardedVideo.
     */
    override val networkClassName: String = GooglePlayServicesRewardedVideo::class.java.name

    override fun onConsentChanged(consent: Boolean) {
    }
}
