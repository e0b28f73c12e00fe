/*
 * Builds the splash screen's Kodein module from the onboarding module's bindings, which may not be
 * overridden, plus the splash bindings.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.splash

import com.dradario.beat.maker.star.dancing.rhythm.game.onboarding.module as onboardingConfigModule
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

object SplashModuleHolder {

    val module = Kodein.Module("SplashModule") {
        import(onboardingConfigModule, false)

        // Each provider builds a new instance on every lookup, with its single argument resolved
        // by type from the container.
        bind<InitializeWaiter>() with provider { InitializeWaiter(instance()) }
        bind<StartPacksLoadingUseCase>() with provider { StartPacksLoadingUseCase(instance()) }
        bind<PacksLoader>() with provider { PacksLoader(instance()) }
        bind<PacksAvailabilityChecker>() with provider { PacksAvailabilityChecker(instance()) }
        // As a singleton, every retrieval from one container shares the same presenter, and with
        // it the same routing flag and subjects.
        bind<SplashPresenter>() with singleton {
            SplashPresenter(instance(), instance(), instance(), instance(), instance(), instance())
        }
    }
}
