/*
 * Declares a Kodein module that wires the pack screen's classes, so a container importing it can
 * build a PackListController from the dependencies it resolves.
 */
@file:JvmName("PacksModuleHolder")

package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

val module: Kodein.Module = Kodein.Module("PacksModule") {
    // A provider builds a new instance on every retrieval, so no state is shared between callers.
    bind<PacksRepositoryHolder>() with provider {
        PacksRepositoryHolder(instance())
    }
    bind<PackAnalytics>() with provider {
        PackAnalytics(instance())
    }
    // A singleton keeps one controller per container, and its categoryName is resolved by the
    // "category" tag, which the container must bind.
    bind<PackListController>() with singleton {
        PackListController(
                observePacksUseCase = instance(),
                unlockPackWithVideo = instance(),
                checkPremiumUseCase = instance(),
                previewFacade = instance(),
                categoryName = instance(tag = "category"),
                getPackLockStatus = instance(),
                packsAnalytics = instance()
        )
    }
}
