/*
 * Pulls the trial product's price string out of a premium feature, which PremiumPresenter maps
 * into trialProductPrice.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionFeature
import io.reactivex.functions.Function

object TrialPriceMapper : Function<PremiumSubscriptionFeature, String> {
    override fun apply(t: PremiumSubscriptionFeature) = t.trialProductPrice
}
