/*
 * Drives the premium purchase screen: start logs show and impression analytics, loads the
 * subscription feature once into premiumFeatureSubject, and wires the view's click subjects to
 * actions. Price, policy URL and close timer are all derived from that subject, so they emit only
 * after the load. A buy click disables the button, buys the feature's trial product, then
 * re-enables the button.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.AnalyticsWrapper
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionFeature
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseAnalytics
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseRequest
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseResult
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class PremiumPresenter(private val getPremiumFeatureUseCase: GetPremiumFeatureUseCase,
                       private val buyPremiumUseCase: BuyPremiumUseCase,
                       private val purchaseData: PurchaseRequest,
                       private val billingAnalytics: PurchaseAnalytics,
                       private val promoAnalytics: AnalyticsWrapper) : BaseRxController(), PremiumView {

    /**
     * Declared above the streams derived from it, because Kotlin runs property initializers top to
     * bottom and those streams would otherwise map over null. It replays the loaded feature to
     * late subscribers.
     */
    private val premiumFeatureSubject = BehaviorSubject.create<PremiumSubscriptionFeature>()

    override fun start() {
        billingAnalytics.analyst.logEventWithParams(
                "purchase_show",
                with(PurchaseAnalytics) {
                    mapOf("source" to purchaseData.source.toString().lowercase()).addPresetAndPromoNames(
                            purchaseData.packName,
                            purchaseData.source.toString().lowercase()
                    )
                }
        )
        promoAnalytics.analyst.logEventWithParams(
                "promo_impression",
                mapOf("promo_name" to purchaseData.source.toString().lowercase())
        )

        subscribe(
                buyClick
                        .switchMapSingle {
                            buyEnabled.onNext(false)
                            premiumFeatureSubject.firstOrError()
                        }
                        .flatMapSingle {
                            // A failed purchase ends as ERROR, so the chain and the buy button
                            // stay usable.
                            buyPremiumUseCase.execute(BuyPremiumUseCase.BuyPremiumData(it.trialProductId, purchaseData))
                                    .onErrorReturnItem(PurchaseResult.ERROR)
                        }) { result ->
            buyEnabled.onNext(true)

            // Only SUCCESS emits buySuccess; every other result just leaves the button re-enabled.
            when (result) {
                PurchaseResult.SUCCESS -> buySuccess.onNext(Unit)
                else                   -> {
                }
            }
        }

        subscribe(getPremiumFeatureUseCase.getFeatureOnce(Unit)) { feature -> premiumFeatureSubject.onNext(feature) }
        subscribe(closeClick) {
            promoAnalytics.analyst.logEventWithParams(
                    "promo_closed",
                    mapOf("promo_name" to purchaseData.source.toString().lowercase())
            )
            // Closing reuses buySuccess, so observers of that stream react to a close as they do
            // to a finished purchase.
            buySuccess.onNext(Unit)
        }
    }

    override val policyUrl = premiumFeatureSubject.map(PolicyUrlMapper)
    override val trialProductPrice = premiumFeatureSubject.map(TrialPriceMapper)
    /**
     * Uses the first feature only, and each subscriber starts its own timer when it subscribes.
     */
    override val featureTimer = premiumFeatureSubject.firstOrError().flatMapObservable(FeatureTimerMapper)
    override val buyEnabled = BehaviorSubject.createDefault(true)
    override val buySuccess = PublishSubject.create<Unit>()
    override val buyClick = PublishSubject.create<Unit>()
    override val closeClick = PublishSubject.create<Unit>()
    /**
     * priceVisible and policyVisible start true, and nothing in this class changes them.
     */
    override val priceVisible = BehaviorSubject.createDefault(true)
    override val policyVisible = BehaviorSubject.createDefault(true)

}
