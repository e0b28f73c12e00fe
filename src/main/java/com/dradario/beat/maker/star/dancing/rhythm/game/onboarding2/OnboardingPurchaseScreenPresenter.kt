package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding2

import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage.SaveOnboardingShownUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.onboarding.GetOnboardingFeatureUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumView
import io.reactivex.Observable

/**
 * Every member not overridden below is delegated to purchaseScreenPM; only the three streams and
 * lifecycle calls are replaced.
 */
class OnboardingPurchaseScreenPresenter(
        private val purchaseScreenPM: PremiumView,
        getOnboardingFeatureUseCase: GetOnboardingFeatureUseCase,
        private val saveOnboardingShownUseCase: SaveOnboardingShownUseCase
) : BaseRxController(), PremiumView by purchaseScreenPM {

    /**
     * setOnboardingShown runs for each subscriber of buySuccess on every purchase success, before
     * that subscriber sees the event.
     */
    private val closeEvents = purchaseScreenPM.buySuccess
            .doOnNext { saveOnboardingShownUseCase.storage.setOnboardingShown() }

    // Cached so the feature is requested only once for both derived streams.
    private val onboardingFeatureObservable = getOnboardingFeatureUseCase.execute(Unit).cache()
    /**
     * priceVisible follows showPrice, and policyVisible follows showPolicy, of the same feature
     * value.
     */
    private val priceShown: Observable<Boolean> =
            onboardingFeatureObservable.map { it.showPrice }.toObservable()
    private val policyShown: Observable<Boolean> =
            onboardingFeatureObservable.map { it.showPolicy }.toObservable()

    override val buySuccess: Observable<Unit> get() = closeEvents
    override val priceVisible: Observable<Boolean> get() = priceShown
    override val policyVisible: Observable<Boolean> get() = policyShown

    override fun start() {
        purchaseScreenPM.start()
    }

    /**
     * The wrapped model clears its own subscriptions first, then the base controller clears the
     * ones held here.
     */
    override fun clearDisposables() {
        purchaseScreenPM.clearDisposables()
        super.clearDisposables()
    }
}
