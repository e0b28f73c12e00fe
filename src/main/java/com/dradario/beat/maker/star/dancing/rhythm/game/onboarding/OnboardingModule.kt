/*
 * Kodein module that imports storageModule's bindings and binds the two onboarding use cases as
 * providers, so each lookup builds a fresh instance.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding

import com.dradario.beat.maker.star.dancing.rhythm.game.onboarding2.storageModule
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

val module = Kodein.Module("OnboardingConfigModule") {
    import(storageModule)

    bind() from provider {
        GetOnboardingFeatureUseCase(configHelper = instance())
    }

    bind() from provider {
        // Its three dependencies are resolved by type each time the provider runs;
        // getOnboardingFeatureUseCase comes from the binding just above.
        ShouldShowOnboardingUseCase(
            wasOnboardingShownUseCase = instance(),
            checkPremiumUseCase = instance(),
            getOnboardingFeatureUseCase = instance()
        )
    }
}
