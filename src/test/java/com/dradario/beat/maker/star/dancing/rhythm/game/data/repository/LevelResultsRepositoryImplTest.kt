/*
 * Tests LevelResultsRepositoryImpl over the real Room database from DatabaseModule, with only the
 * application Context bound next to it. Setup inserts a single pack, p, with two midi files and
 * two sequences. The tests then save, read and mark level results, keyed by pack name and level
 * index, and block on every Rx call so the steps run in a strict order.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository

import android.app.Application
import android.arch.persistence.room.EmptyResultSetException
import android.content.Context
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.MutablePackEntity
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.SequenceData
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.di.DatabaseModule
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.LevelResultRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A bare Application is used, so no app graph or startup code runs; the Kodein built in setUp
 * holds only the database module and the Context.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LevelResultsRepositoryImplTest {

    private lateinit var repository: LevelResultsRepositoryImpl

    @Before
    fun setUp() {
        val kodein = Kodein {
            import(DatabaseModule.module)
            bind<Context>() with instance(RuntimeEnvironment.getApplication() as Context)
        }
        repository = LevelResultsRepositoryImpl(LevelResultRepository(kodein.direct.instance()))
        // Two sequences give the pack levels 0 and 1; the second test asks for level 5, which has
        // no row.
        val pack = MutablePackEntity("/packs/p.zip", "h", LockType.UNLOCKED, false, 120, false, "Trap", "/i.png",
                listOf("p_1.mid", "p_2.mid"), SequenceData(listOf(listOf(0), listOf(0, 1))), "/p.wav", "p", "P")
        // Room rejects queries on the main thread by default, so the insert runs on the io
        // scheduler and the test blocks until it completes.
        Completable.fromAction { kodein.direct.instance<PackDao>().insertPacks(listOf(pack)) }
                .subscribeOn(Schedulers.io()).blockingAwait()
    }

    @Test
    fun resultsAreSavedReadAndMarkedPlayed() {
        repository.saveLevelResult(LevelKey("p", 1), LevelResult(score = 900, accuracy = 0.8f)).blockingAwait()
        // Level 0 is saved after level 1, and with an explicit seed. The read below shows that
        // results come back in level order rather than insertion order, and that a given seed is
        // kept.
        repository.saveLevelResult(LevelKey("p", 0), LevelResult(score = 300, accuracy = 0.3f, seed = 7L)).blockingAwait()

        val saved = repository.getLevelResult(LevelKey("p", 1)).blockingGet()
        assertEquals(900, saved.score)
        assertEquals(0.8f, saved.accuracy)
        // No seed was passed for level 1, yet the stored seed is not zero.
        assertNotEquals(0L, saved.seed)
        // A save leaves played false; only setLevelAsPlayed sets it.
        assertEquals(false, saved.played)

        assertEquals(listOf(300, 900), repository.getLevelResults("p").blockingFirst().map { it.score })
        assertEquals(7L, repository.getLevelResults("p").blockingFirst()[0].seed)

        repository.setLevelAsPlayed(LevelKey("p", 1)).blockingAwait()
        val played = repository.getLevelResult(LevelKey("p", 1)).blockingGet()
        assertEquals(true, played.played)
        // Marking the level as played keeps the score that was saved before.
        assertEquals(900, played.score)
    }

    @Test
    fun missingResultFails() {
        // A level with no row makes getLevelResult fail with Room's EmptyResultSetException;
        // awaitDone limits the wait to five seconds.
        val error = repository.getLevelResult(LevelKey("p", 5)).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(error.errors().single() is EmptyResultSetException)
    }
}
