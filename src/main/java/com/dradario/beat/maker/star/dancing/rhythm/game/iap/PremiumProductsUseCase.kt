/*
 * Exposes the "inapps" configuration feature as a shared stream and converts it into
 * PremiumProducts.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import com.dradario.custompromos.compat.modules.features.InAppsDictionary
import com.dradario.custompromos.helper.ConfigHelper
import io.reactivex.functions.Function

class PremiumProductsUseCase(
        private val configHelper: ConfigHelper
) {

	/**
	 * With replay(1).autoConnect(), only the first subscriber connects upstream; later subscribers
	 * get the latest dictionary at once.
	 */
	val cachedPremiumSubscription by lazy {
		configHelper
				.onFeature("inapps", InAppsDictionary::class.java)
				.replay(1).autoConnect()
	}

	internal object InAppsDictionaryMapper : Function<InAppsDictionary, PremiumProducts> {
		override fun apply(dictionary: InAppsDictionary) = PremiumProducts(dictionary.toMap())
	}
}
