/*
 * Wires onboarding into the Kodein graph: imports the storage bindings, supplies the feature use
 * case, and swaps the premium screen's closer and presentation model for onboarding versions,
 * which needs PremiumCloser and PremiumView bound earlier in the container.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding2

import com.dradario.beat.maker.star.dancing.rhythm.game.onboarding.GetOnboardingFeatureUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumCloser
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumView
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

val onboardingModule = Kodein.Module("OnboardingModule") {
    import(storageModule)
    bind<GetOnboardingFeatureUseCase>() with provider {
        GetOnboardingFeatureUseCase(instance())
    }

    bind<PremiumCloser>(overrides = true) with provider {
        PremiumActivityNavigator(instance<PremiumActivity>())
    }

    // The wrapped presentation model is the one this binding overrides.
    bind<PremiumView>(overrides = true) with singleton {
        // Singleton, so all PremiumView requests share one presenter and its cached feature
        // request.
        OnboardingPurchaseScreenPresenter(overriddenInstance() as PremiumView, instance(), instance())
    }
}
