/*
 * Starts a premium purchase through the billing service and, when it succeeds with SUCCESS,
 * switches the app to premium behaviour by resetting the ads unlocker and blocking free-user
 * promos. The nested consumer holds a back-reference to the use case so it can reach the use
 * case's private collaborators.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsUnlockerHolder
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseRequest
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseResult
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseService
import io.reactivex.Single
import io.reactivex.functions.Consumer

class BuyPremiumUseCase(
    private val billingService: PurchaseService,
    private val disableAdsUseCase: AdsUnlockerHolder,
    private val disableFreeUserPromosUseCase: DisableFreeUserPromosUseCase
) {

    /**
     * doOnSuccess runs the consumer before the result reaches the subscriber, while an error
     * signal bypasses it, so a failed purchase changes nothing here.
     */
    fun execute(param: BuyPremiumData): Single<PurchaseResult> =
        billingService.purchase(param.id, param.purchaseData).doOnSuccess(PurchaseSuccessConsumer(this))

    // Turns off ads and free-user promos once a purchase has succeeded
    internal class PurchaseSuccessConsumer(
        private val buyPremiumUseCase: BuyPremiumUseCase
    ) : Consumer<PurchaseResult> {
        override fun accept(result: PurchaseResult?) {
            // Only SUCCESS acts; a null or any other result leaves ads and promos untouched.
            when (result) {
                PurchaseResult.SUCCESS -> {
                    // Ads are reset before promos are disabled; if this call throws, doOnSuccess
                    // turns it into an error for the subscriber and promos stay enabled.
                    buyPremiumUseCase.disableAdsUseCase.adsUnlocker.reset()
                    buyPremiumUseCase.disableFreeUserPromosUseCase.disableFreePromos(Unit)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Both values are passed unchanged to the billing service's purchase call.
     */
    data class BuyPremiumData(
        val id: String,
        val purchaseData: PurchaseRequest
    )
}
