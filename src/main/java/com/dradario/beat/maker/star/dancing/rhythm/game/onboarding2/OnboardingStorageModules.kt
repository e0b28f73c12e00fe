package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding2

import com.dradario.beat.maker.star.dancing.rhythm.game.data.onboarding.SharedPrefsOnboardingStorage
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage.Storage
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage.StorageClient
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage.StorageOwner
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

val storageModule = Kodein.Module("OnboardingStorageModule") {
    // One shared Storage, so every client and owner built below reads and writes the same
    // instance.
    bind<Storage>() with singleton { SharedPrefsOnboardingStorage(instance()) }
    // Providers build a new wrapper on each request; only the Storage underneath is shared.
    bind<StorageClient>() with provider { StorageClient(instance<Storage>()) }
    bind<StorageOwner>() with provider { StorageOwner(instance<Storage>()) }
}
