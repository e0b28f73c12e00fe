/*
 * Wires the data layer for dependency injection: a Kodein module binds the remote pack source and
 * the pack, category and level-result repositories as singletons. Each binding is built lazily the
 * first time it is retrieved, pulling its DAOs or API from the imported modules, and the same
 * instance is then returned for the container's lifetime.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.di

import com.dradario.beat.maker.star.dancing.rhythm.game.data.api.PacksApi
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackMetaDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.di.DatabaseModule
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.LevelResultDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.CategoryRelationDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.CategoryRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.LevelResultRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.NetworkPackSource
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.PackRemoteSource
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.PackRepository
import com.dradario.custompromos.helper.ConfigHelper
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

object DataStoreModule {

    /**
     * Importing RemoteApiModule and DatabaseModule supplies PacksApi and the DAOs used below.
     * ConfigHelper and PackMetaDao have no binding in these modules, so the container importing
     * this one must bind them.
     */
    val module = Kodein.Module(name = "DataStoreModule") {
        import(RemoteApiModule.module)
        import(DatabaseModule.module)

        // Consumers ask for the PackRemoteSource type and receive NetworkPackSource, which gets
        // ConfigHelper and the Retrofit-created PacksApi from RemoteApiModule.
        bind<PackRemoteSource>() with singleton {
            NetworkPackSource(instance<ConfigHelper>(), instance<PacksApi>())
        }

        bind<PackRepository>() with singleton {
            // Receives the database PackDao and the separately bound PackMetaDao.
            PackRepository(instance<PackDao>(), instance<PackMetaDao>())
        }

        // Each of these repositories wraps a single DAO from DatabaseModule, and singleton scope
        // keeps one shared instance per container.
        bind<CategoryRepository>() with singleton { CategoryRepository(instance<CategoryRelationDao>()) }

        bind<LevelResultRepository>() with singleton { LevelResultRepository(instance<LevelResultDao>()) }
    }
}
