/*
 * Kodein module that binds the content and level-result repository interfaces to their
 * implementations as singletons. Every instance() call below resolves through the container, so
 * those types must be bound there, for example by the imported DataStoreModule.module.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.di

import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.BeatMakerDatabase
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository.LevelResultsRepositoryImpl
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository.PacksRepositoryImpl
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.CategoryRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.LevelResultRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.PackRemoteSource
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.PackRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.LevelResultsRepository

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

object DataModule {

    val repositoryModule = Kodein.Module("RepositoryModule") {
        import(DataStoreModule.module)

        // Dependencies are resolved on the first request for ContentRepository. After that,
        // singleton returns the same PacksRepositoryImpl for every later request.
        bind<ContentRepository>() with singleton {
            val database = instance<BeatMakerDatabase>()
            val remoteSource = instance<PackRemoteSource>()
            val packRepository = instance<PackRepository>()
            val categoryRepository = instance<CategoryRepository>()
            PacksRepositoryImpl(
                database,
                remoteSource,
                packRepository,
                categoryRepository
            )
        }

        // LevelResultsRepository is served by LevelResultsRepositoryImpl built on the
        // LevelResultRepository binding.
        bind<LevelResultsRepository>() with singleton {
            // Because this is resolved inside the singleton block, a missing LevelResultRepository
            // binding fails at first retrieval rather than when the module is defined.
            val levelResultRepository = instance<LevelResultRepository>()
            LevelResultsRepositoryImpl(levelResultRepository)
        }
    }
}
