/*
 * Kodein module for gameplay that imports the level result bindings and supplies a new
 * GetPackUseCase on every request, built from an instance resolved from the container.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.dradario.beat.maker.star.dancing.rhythm.game.data.packs.GetPackUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2.levelResultModule
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

val gameModule = Kodein.Module("GameModule") {
    import(levelResultModule)

    bind<GetPackUseCase>() with provider { GetPackUseCase(instance()) }
}
