/*
 * Registers the results screen's dependencies with Kodein. The use cases and the analytics are
 * bound as providers, so each lookup gets a new instance. The view model is a singleton, built
 * once per container and reused after that.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.results

import com.dradario.beat.maker.star.dancing.rhythm.game.data.packs.GetPackUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult.LevelResultUseCase
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

val resultsModule = Kodein.Module("ResultsModule") {
    bind<LevelResultUseCase>() with provider {
        LevelResultUseCase(instance())
    }

    bind<ResultsAnalytics>() with provider {
        ResultsAnalytics(instance())
    }

    bind<GetPackUseCase>() with provider {
        GetPackUseCase(instance())
    }

    bind<ResultsViewModel>() with singleton {
        // The first four arguments come from bindings tagged with these keys, in constructor
        // order: pack name, level, accuracy, max score. Those bindings must exist when the view
        // model is first requested. The last two resolve by type to the use cases bound above.
        ResultsViewModel(
                instance("com.dradario.beat.maker.star.gaming.GAME_PACK_NAME_EXTRA"),
                instance("com.dradario.beat.maker.star.gaming.GAME_LEVEL_EXTRA"),
                instance("com.dradario.beat.maker.star.gaming.GAME_ACCURACY_EXTRA"),
                instance("com.dradario.beat.maker.star.gaming.GAME_SCORE_MAX_POSSIBLE_EXTRA"),
                instance(),
                instance()
        )
    }
}
