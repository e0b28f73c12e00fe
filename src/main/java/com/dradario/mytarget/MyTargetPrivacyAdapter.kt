package com.dradario.mytarget

import com.dradario.mopub.ads.ConsentAwareNetwork
import com.mopub.mobileads.MyTargetMopubCustomEventRewardedVideo
import com.my.target.common.MyTargetPrivacy

/**
 * Passes consent changes to MyTarget; the network is identified by its rewarded-video custom event
 * class name.
 */
object MyTargetPrivacyAdapter : ConsentAwareNetwork {

    private val rewardedVideoClassName = MyTargetMopubCustomEventRewardedVideo::class.java.name

    override fun getNetworkClassName(): String {
        return rewardedVideoClassName
    }

    override fun onConsentChanged(consent: Boolean) {
        MyTargetPrivacy.setUserConsent(consent)
    }
}
