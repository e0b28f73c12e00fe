/*
 * Binds onboarding persistence in Kodein: a SharedPrefsOnboardingStorage singleton exposed as
 * Storage, and two use cases built on it that read and write whether onboarding was shown.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding2

import com.dradario.beat.maker.star.dancing.rhythm.game.data.onboarding.SharedPrefsOnboardingStorage
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage.Storage
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage.WasOnboardingShownUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage.SaveOnboardingShownUseCase
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

/**
 * The onboarding module imports this one, so its presenter's save use case resolves here.
 */
val storageModule = Kodein.Module("OnboardingStorageModule") {
    // One shared Storage, so every use case built below reads and writes the same
    // instance.
    bind<Storage>() with singleton { SharedPrefsOnboardingStorage(instance()) }
    // Provider: each request builds a new use case around the shared Storage.
    bind<WasOnboardingShownUseCase>() with provider { WasOnboardingShownUseCase(instance<Storage>()) }
    bind<SaveOnboardingShownUseCase>() with provider { SaveOnboardingShownUseCase(instance<Storage>()) }
}
