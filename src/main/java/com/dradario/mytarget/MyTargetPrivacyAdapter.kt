/*
 * Exposes the myTarget network as a ConsentAwareNetwork, identified by its rewarded-video adapter
 * class name, and forwards each consent change to MyTargetPrivacy.
 */
package com.dradario.mytarget

import com.dradario.mopub.ads.ConsentAwareNetwork
import com.my.target.common.MyTargetPrivacy

object MyTargetPrivacyAdapter : ConsentAwareNetwork {

    private val rewardedVideoClassName = "com.mopub.mobileads.MyTargetMopubCustomEventRewardedVideo"

    override val networkClassName: String
        get() = rewardedVideoClassName

    override fun onConsentChanged(consent: Boolean) {
        MyTargetPrivacy.setUserConsent(consent)
    }
}
