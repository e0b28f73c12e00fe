/*
 * Provides a Kodein module binding GetMoreAppsFeatureUseCase; each lookup builds a new instance
 * with ConfigHelper resolved from the surrounding container.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.moreapps

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.with

object MoreAppsModule {

    private val module = Kodein.Module("MoreAppsModule") {

        bind<GetMoreAppsFeatureUseCase>() with provider {
            GetMoreAppsFeatureUseCase(instance())
        }
    }

    fun getModule() = module

}
