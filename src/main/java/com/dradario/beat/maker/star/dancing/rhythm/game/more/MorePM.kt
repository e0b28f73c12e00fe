/*
 * Carries the billing service, premium checker and premium-feature use case for the More screen.
 * It adds no behaviour over BaseRxController, and the fragment uses these collaborators directly
 * through its internal fields.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.more

import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionChecker
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseService
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.GetPremiumFeatureUseCase

class MorePM(
    internal val billingService: PurchaseService,
    internal val checkPremiumUseCase: PremiumSubscriptionChecker,
    internal val getPremiumFeatureUseCase: GetPremiumFeatureUseCase
) : BaseRxController()
