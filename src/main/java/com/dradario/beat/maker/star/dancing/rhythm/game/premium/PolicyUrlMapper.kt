/*
 * Pulls the policy URL out of a premium subscription feature so PremiumPresenter can map its
 * feature stream.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionFeature
import io.reactivex.functions.Function

object PolicyUrlMapper : Function<PremiumSubscriptionFeature, String> {
    override fun apply(t: PremiumSubscriptionFeature) = t.policyUrl
}
