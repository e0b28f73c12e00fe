/*
 * Registers Kodein factories for the level-result types, so each request builds a new object whose
 * constructor arguments the container resolves by type.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2

import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult.LevelResultUseCase
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

val levelResultModule: Kodein.Module = Kodein.Module("LevelResultModule") {
    // The two instance() calls are resolved by their parameter types, a LevelResultsRepository and
    // then a ContentRepository.
    bind<LevelResultsUseCase>() with provider {
        LevelResultsUseCase(instance(), instance())
    }

    bind<LevelResultUseCase>() with provider {
        LevelResultUseCase(instance())
    }

    bind<LevelResultReader>() with provider {
        LevelResultReader(instance())
    }
}
