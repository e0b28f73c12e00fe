/*
 * Decides whether to show onboarding by chaining three checks: the onboarding feature config, then
 * the premium status, then the stored shown flag. Each step runs only while showing is still
 * possible, so a disabled feature never queries premium and a premium user never reads the flag.
 * The answer is a single Boolean, and an error from the feature or premium Single reaches the
 * subscriber.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding

import com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage.WasOnboardingShownUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionChecker
import io.reactivex.Single
import io.reactivex.functions.Function

class ShouldShowOnboardingUseCase(
    private val wasOnboardingShownUseCase: WasOnboardingShownUseCase,
    private val checkPremiumUseCase: PremiumSubscriptionChecker,
    val getOnboardingFeatureUseCase: GetOnboardingFeatureUseCase
) {

    /**
     * A new FeatureMapper per call. Being inner, it reaches this use case's premium checker and
     * onboarding storage.
     */
    fun execute(param: Unit): Single<Boolean> = getOnboardingFeatureUseCase.execute(Unit).flatMap(FeatureMapper())

    /**
     * Emits whether onboarding should be shown: only when the feature is enabled,
     * the user is not premium and onboarding was not shown before.
     */
    inner class FeatureMapper : Function<OnboardingFeature, Single<Boolean>> {

        override fun apply(feature: OnboardingFeature): Single<Boolean> {
            return if (feature.enabled) {
                checkPremiumUseCase.isPremiumSubscribed(Unit).map(PremiumMapper())
            } else {
                // A disabled feature answers false without querying premium status.
                Single.just(false)
            }
        }

        private inner class PremiumMapper : Function<Boolean, Boolean> {

            /**
             * && short-circuits, so a premium user gets false without the stored flag being read.
             */
            override fun apply(premium: Boolean): Boolean {
                // The shown flag is read when the premium result arrives, not when the mapper is
                // built.
                return !premium && !wasOnboardingShownUseCase.storage.isOnboardingShown()
            }
        }
    }
}
