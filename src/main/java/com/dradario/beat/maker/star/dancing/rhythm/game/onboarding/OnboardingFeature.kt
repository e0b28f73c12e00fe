/*
 * Holds three boolean onboarding flags bound to config keys by FeatureField; every flag is marked
 * Optional, and both constructors start all three at true.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding

import com.dradario.custompromos.annotations.FeatureField
import com.dradario.custompromos.annotations.Optional

/**
 * enabled is internal, so only code in this module can read it.
 */
data class OnboardingFeature private constructor(
    @field:Optional
    @field:FeatureField("enabled")
    internal var enabled: Boolean = true,
    @field:Optional
    @field:FeatureField("price_show")
    var showPrice: Boolean = true,
    @field:Optional
    @field:FeatureField("policy_show")
    var showPolicy: Boolean = true
) {
    // The no-argument constructor the feature parser instantiates.
    private constructor() : this(true, true, true)
}
