/*
 * Sends purchase analytics. A "purchase_started" event with product details goes through Analyst,
 * and a purchase record goes through DeviceInfoAnalyst on success. PurchaseData derives the logged
 * values from an IaProduct plus the request's source and names.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import com.dradario.analytics.Analyst
import com.dradario.analytics.DeviceInfoAnalyst
import com.dradario.inapplibrary.IaProduct

class PurchaseAnalytics(
		val analyst: Analyst,
		internal val deviceInfoAnalyst: DeviceInfoAnalyst
) {

	fun logStartEvent(purchaseData: PurchaseData) {
		// Example: a non-consumable priced at 1.99 from ONBOARDING with pack "p" logs price
		// "1.99", lifetime "1", source and promo_name "onboarding", and preset_name "p".
		analyst.logEventWithParams("purchase_started", mapOf(
				"current_product_id" to purchaseData.productId,
				"source" to purchaseData.source.toString().lowercase(),
				"currency" to purchaseData.currency,
				"price" to purchaseData.price.toString(),
				"lifetime" to purchaseData.lifetime.toFlag(),
				"trial" to purchaseData.trial.toFlag()
		).addPresetAndPromoNames(
				presetName = purchaseData.packName,
				promoName = purchaseData.source.toString().lowercase()
		))
	}

	fun logSuccessEvent(purchaseData: PurchaseData) {
		// This passes the enum name unchanged, for example "ONBOARDING", unlike the lowercased
		// source in the start event.
		deviceInfoAnalyst.logPurchase(purchaseData.product, purchaseData.source.name)
	}

	class PurchaseData(
			val product: IaProduct,
			val source: PurchaseSource,
			val packName: String?,
			private val promoName: String?
	) {
		/**
		 * These values are derived once at construction from product and are left out of equals
		 * and hashCode, which compare only the constructor values.
		 */
		val productId = product.sku
		val currency = product.currency
		val price: Float = product.priceAmount
		val lifetime = product.productType == IaProduct.ProductType.NON_CONSUMABLE
		val trial = product.hasTrialPeriod()

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is PurchaseData) return false

			if (product != other.product) return false
			if (source != other.source) return false
			if (packName != other.packName) return false
			if (promoName != other.promoName) return false

			return true
		}

		override fun hashCode(): Int {
			var result = product.hashCode()
			result = 31 * result + source.hashCode()
			result = 31 * result + (packName?.hashCode() ?: 0)
			result = 31 * result + (promoName?.hashCode() ?: 0)
			return result
		}

		override fun toString(): String {
			return "BillingPurchaseData(product=$product, source=$source, packName=$packName, promoName=$promoName)"
		}
	}

	companion object {
		/**
		 * Analytics params carry booleans as "1" or "0".
		 */
		private fun Boolean.toFlag() = if (this) "1" else "0"

		/**
		 * plus returns a new map and leaves the receiver unchanged; a null name leaves its key
		 * out, and a non-null one overwrites any existing entry.
		 */
		internal fun Map<String, String>.addPresetAndPromoNames(presetName: String?, promoName: String?): Map<String, String> {
			return addPresetName(presetName).addPromoName(promoName)
		}

		private fun Map<String, String>.addPresetName(presetName: String?): Map<String, String> {
			if (presetName != null) {
				return plus("preset_name" to presetName)
			}

			return this
		}

		private fun Map<String, String>.addPromoName(promoName: String?): Map<String, String> {
			return if (promoName != null) {
				plus("promo_name" to promoName)
			} else {
				this
			}
		}
	}
}
