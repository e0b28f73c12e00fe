/*
 * Names MoPub's IronSource rewarded-video adapter class for initialization; it accepts consent
 * changes and ignores them.
 */
package com.dradario.network.ironsource

import com.dradario.mopub.ads.ConsentAwareNetwork

object IronSourceRewardedVideoNetwork : ConsentAwareNetwork {

    override val networkClassName: String = "com.mopub.mobileads.IronSourceRewardedVideo"

    override fun onConsentChanged(consentGiven: Boolean) = Unit
}
