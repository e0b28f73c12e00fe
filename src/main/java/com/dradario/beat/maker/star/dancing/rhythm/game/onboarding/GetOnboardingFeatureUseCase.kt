package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding

import com.dradario.custompromos.helper.ConfigHelper
import io.reactivex.Single

/**
 * Use case used to fetch onboarding feature.
 */
class GetOnboardingFeatureUseCase(private val configHelper: ConfigHelper) {

    /**
     * Executes get onboarding feature use case.
     *
     * @param param irrelevant parameter.
     * @return cold observable that emits feature value.
     */
    fun execute(param: Unit): Single<OnboardingFeature> {
        // Only the first emitted feature value is used; if the stream completes without emitting,
        // the Single fails.
        return configHelper.onFeature("onboarding", OnboardingFeature::class.java).firstOrError()
    }
}
