/*
 * Decides whether the user owns a premium pack by pairing the purchased sku set with the sku map
 * from the inapps feature.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

class PremiumSubscriptionChecker(
        purchaserInitializer: PurchaseManager,
        getPremiumProductsUseCase: PremiumProductsUseCase
) {

	/**
	 * zip pairs the first purchased set with the first feature value; because the feature side is
	 * limited by take(1), at most one Boolean is emitted.
	 */
	private val premiumState: Observable<Boolean> = Observable.zip(
			purchaserInitializer.purchasedItemsSubject,
			getPremiumProductsUseCase
					.cachedPremiumSubscription
					.take(1)
					.map<PremiumProducts>(PremiumProductsUseCase.InAppsDictionaryMapper),
			PremiumProductsCombiner()
	)

	fun isPremiumSubscribed(param: Unit): Single<Boolean> {
		return premiumState.firstOrError()
	}

	private class PremiumProductsCombiner : BiFunction<Set<String>, PremiumProducts, Boolean> {

		/**
		 * Returns true when any owned sku maps to "premiumpack". For example, skus {"a","b"} with
		 * {"b":"premiumpack"} give true, while an empty set gives false.
		 */
		override fun apply(skues: Set<String>, premiumProducts: PremiumProducts): Boolean {
			val productMap = premiumProducts.productMap
			return skues.any { productMap != null && productMap.containsKey(it) && productMap[it] == "premiumpack" }
		}
	}
}
