/*
 * Registers the Room database and its DAOs in a Kodein module, so callers can inject a DAO without
 * handling the database. Each DAO binding resolves the singleton database and calls its accessor,
 * so all DAOs come from one database instance.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.di

import android.arch.persistence.room.Room
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackMetaDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.BeatMakerDatabase
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.LevelResultDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.CategoryRelationDao
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

object DatabaseModule {

    // Binds the Room database as a singleton and exposes each of its DAOs through it.
    val module = Kodein.Module(name = "DatabaseModule") {
        bind<BeatMakerDatabase>() with singleton {
            // instance() resolves the Context that Room's builder needs, so that binding must
            // exist in the same container; "beatMakerDb" is the database file name.
            Room.databaseBuilder(instance(),
                    BeatMakerDatabase::class.java,
                    "beatMakerDb")
                    .build()
        }

        // provider runs the accessor on every lookup, but the database itself is built only once.
        bind<PackDao>() with provider {
            instance<BeatMakerDatabase>().getPackDao()
        }

        bind<PackMetaDao>() with provider {
            instance<BeatMakerDatabase>().getPackMetaDao()
        }

        bind<CategoryRelationDao>() with provider {
            instance<BeatMakerDatabase>().getCategoryRelationDao()
        }

        bind<LevelResultDao>() with provider {
            instance<BeatMakerDatabase>().getLevelResultDao()
        }
    }
}
