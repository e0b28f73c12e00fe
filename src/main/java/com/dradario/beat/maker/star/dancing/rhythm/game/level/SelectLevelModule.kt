/*
 * Declares the Kodein bindings for the level-selection screen. It wires the pack repository, the
 * result writer and the analytics wrappers into one LevelsViewModel for the pack name supplied
 * under the "packName" tag.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.level

import com.dradario.analytics.Analyst
import com.dradario.beat.maker.star.dancing.rhythm.game.data.packs.PackRepositoryHolder
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2.LevelResultReader
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2.LevelResultWriter
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2.levelResultModule
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.LevelResultsRepository
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

val selectLevelModule = Kodein.Module("SelectLevelModule") {
    import(levelResultModule, allowOverride = false)
    // Providers build a new wrapper on every request, but the singleton below asks for each one
    // only once.
    bind<PackRepositoryHolder>() with provider {
        PackRepositoryHolder(instance<ContentRepository>())
    }
    bind<LevelResultWriter>() with provider {
        LevelResultWriter(instance<LevelResultsRepository>())
    }
    bind<LevelAnalytics>() with provider {
        LevelAnalytics(instance<Analyst>())
    }
    // singleton creates the view model on first request and reuses it within this container, so
    // its packName and collaborators are fixed at that moment.
    bind<LevelsViewModel>() with singleton {
        LevelsViewModel(instance<String>(tag = "packName"),
                instance<PackRepositoryHolder>(),
                instance<LevelResultReader>(),
                instance<LevelResultWriter>(),
                instance<LevelAnalytics>())
    }
}
