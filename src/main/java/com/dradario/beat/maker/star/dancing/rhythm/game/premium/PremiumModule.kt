/*
 * Declares the Kodein bindings for the premium screen. Singleton bindings keep one shared
 * instance, and provider bindings build a new one on every lookup.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

val premiumModule = Kodein.Module("PremiumModule") {
    // A singleton, so every caller shares one replay cache of the premium feature.
    bind<GetPremiumFeatureUseCase>() with singleton {
        GetPremiumFeatureUseCase(configHelper = instance())
    }
    bind<BuyPremiumUseCase>() with provider {
        BuyPremiumUseCase(
            billingService = instance(),
            disableAdsUseCase = instance(),
            disableFreeUserPromosUseCase = instance()
        )
    }
    bind<DisableFreeUserPromosUseCase>() with provider {
        DisableFreeUserPromosUseCase(
            configHelper = instance(),
            compositePromoInterceptor = instance()
        )
    }
    // The presenter's five constructor arguments are each resolved by type from the container.
    bind<PremiumView>() with singleton {
        PremiumPresenter(
            instance(),
            instance(),
            instance(),
            instance(),
            instance()
        )
    }
    // Resolving this binding requires a PremiumActivity binding to be available in the container.
    bind<PremiumCloser>() with provider { ActivityPremiumCloser(instance<PremiumActivity>()) }
}
