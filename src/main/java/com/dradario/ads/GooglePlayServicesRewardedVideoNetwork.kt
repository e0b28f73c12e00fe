/*
 * A consent-aware network that is named by the adapter's class name string and ignores consent
 * changes.
 */
package com.dradario.ads

import com.dradario.mopub.ads.ConsentAwareNetwork

internal object GooglePlayServicesRewardedVideoNetwork : ConsentAwareNetwork {

    /**
     * The network is identified by the fully qualified class name of
     * GooglePlayServicesRewardedVideo.
     */
    override val networkClassName: String = "com.mopub.mobileads.GooglePlayServicesRewardedVideo"

    override fun onConsentChanged(consent: Boolean) {
    }
}
