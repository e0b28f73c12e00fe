/*
 * Names MoPub's Facebook rewarded-video adapter class for initialization; it accepts consent
 * changes and ignores them.
 */
package com.dradario.network.facebook

import com.dradario.mopub.ads.ConsentAwareNetwork

object FacebookRewardedVideoNetwork : ConsentAwareNetwork {

    override val networkClassName: String = "com.mopub.mobileads.FacebookRewardedVideo"

    override fun onConsentChanged(consentGiven: Boolean) = Unit
}
