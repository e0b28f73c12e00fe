package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsUnlockerHolder
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseRequest
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseResult
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseService
import io.reactivex.functions.Consumer

class BuyPremiumUseCase(
    private val billingService: PurchaseService,
    private val disableAdsUseCase: AdsUnlockerHolder,
    private val disableFreeUserPromosUseCase: DisableFreeUserPromosUseCase
) {

    // Turns off ads and free-user promos once a purchase has succeeded
    internal class PurchaseSuccessConsumer(
        private val buyPremiumUseCase: BuyPremiumUseCase
    ) : Consumer<PurchaseResult> {
        override fun accept(result: PurchaseResult?) {
            // Only SUCCESS acts; a null or any other result leaves ads and promos untouched,
            // because this when has no else branch.
            when (result) {
                PurchaseResult.SUCCESS -> {
                    // Ads are switched off first, then the free-user promos, both on the same
                    // successful result.
                    buyPremiumUseCase.disableAdsUseCase.disableAds(Unit)
                    buyPremiumUseCase.disableFreeUserPromosUseCase.disableFreePromos(Unit)
                }
            }
        }
    }

    data class BuyPremiumData(
        val id: String,
        val purchaseData: PurchaseRequest
    )
}
