/*
 * Describes a mediated network whose adapter class MopubSdk initializes and tells of consent
 * changes.
 */
package com.dradario.mopub.ads

interface ConsentAwareNetwork {
    val networkClassName: String
    fun onConsentChanged(consentGiven: Boolean)
}
