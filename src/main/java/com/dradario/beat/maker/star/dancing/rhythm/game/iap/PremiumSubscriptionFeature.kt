/*
 * Holds premium subscription settings read from configuration. Each field is tied to a
 * configuration key by a FeatureField annotation, and two fields are marked Optional.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import com.dradario.custompromos.annotations.FeatureField
import com.dradario.custompromos.annotations.Optional

class PremiumSubscriptionFeature private constructor(
		@field:FeatureField(value = "trial_product_id") var trialProductId: String,
		@field:FeatureField(value = "default_trial_product_price") @field:Optional var trialProductPrice: String,
		@field:FeatureField(value = "policy_url") var policyUrl: String
) {

	/**
	 * This field is declared outside the constructor, so it stays 0 unless it is set after
	 * creation.
	 */
	@field:FeatureField(value = "close_show_timeout")
	@field:Optional
	var closeShowingTimeout: Int = 0

	/**
	 * This constructor is private, so only in-class code or reflection can call it, and it starts
	 * all strings empty.
	 */
	private constructor() : this("", "", "")

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is PremiumSubscriptionFeature) return false

		if (trialProductId != other.trialProductId) return false
		if (trialProductPrice != other.trialProductPrice) return false
		if (policyUrl != other.policyUrl) return false
		if (closeShowingTimeout != other.closeShowingTimeout) return false

		return true
	}

	/**
	 * Hashes the same four fields as equals; because they are var, changing one after the object
	 * is used as a hash key changes its hash.
	 */
	override fun hashCode(): Int {
		var result = trialProductId.hashCode()
		result = 31 * result + trialProductPrice.hashCode()
		result = 31 * result + policyUrl.hashCode()
		result = 31 * result + closeShowingTimeout
		return result
	}

	override fun toString(): String {
		return "PremiumSubscriptionFeature(trialProductId=$trialProductId, trialProductPrice=$trialProductPrice, policyUrl=$policyUrl, closeShowingTimeout=$closeShowingTimeout)"
	}
}
