/*
 * Tests ContentRepository from DataModule's repository module under a bare Application, against a
 * ContentServer listening on the port of BuildConfig.SERVER_URL. refresh subscribes to the
 * repository's state, triggers a refresh, and idles the main looper until one state arrives; that
 * state must be Success or Failure. The tests then read categories, packs, progress and level rows
 * back through the repository, and through the LevelResultsRepository from the same graph.
 * dataKodein binds the Context, an is_tablet flag and a ConfigHelper whose config is fetched from
 * the server. The graph is built anew in each setUp.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import com.dradario.beat.maker.star.dancing.rhythm.game.BuildConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.data.api.NetworkException
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.DbConverters
import com.dradario.beat.maker.star.dancing.rhythm.game.data.di.DataModule
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.LevelResultsRepository
import com.dradario.custompromos.ConfigManager
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.stubs.server.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URI

/** Needs the build's server.url: the stand-in listens on its port. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PacksRepositoryImplTest {

    private lateinit var server: ContentServer
    private lateinit var kodein: Kodein
    private lateinit var repository: ContentRepository

    @Before
    fun setUp() {
        // URI.port returns -1 when the URL names no port, so the build's server URL must include
        // one.
        server = ContentServer().start(URI(BuildConfig.SERVER_URL).port)
        kodein = dataKodein(RuntimeEnvironment.getApplication(), server)
        repository = kodein.direct.instance()
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    @Test
    fun refreshStoresCatalogueReadByCategoryAndPack() {
        // A successful refresh is needed before any read, because the reads below are served from
        // what the refresh stored.
        assertTrue(refresh(repository) is ContentRepository.Result.Success)

        assertEquals(setOf("Hip-Hop", "Electronic"), repository.getCategoryNames().blockingFirst().toSet())
        val hipHop = repository.getContentItems("Hip-Hop").blockingFirst()
        // Each pack is reduced to its samplepack id and lock type and compared as a set, so row
        // order does not matter.
        assertEquals(setOf("trap1" to LockType.UNLOCKED, "lofi2" to LockType.LOCKED), hipHop.map { it.samplepack to it.adsLock }.toSet())
        val house = repository.getContentItem("house3").blockingFirst()
        assertEquals(LockType.PREMIUM, house.adsLock)
        assertEquals("/packs/house3.zip", house.url)
        assertEquals("/previews/house3.wav", house.previewUrl)
        assertEquals(listOf("house3_1.mid", "house3_2.mid", "house3_3.mid"), house.midi)
        // Sequences come back as lists of indexes, one list for each of the pack's three levels.
        assertEquals(listOf(listOf(0, 1), listOf(0, 1, 2, 1), listOf(2, 1, 2, 0)), house.sequences)
        assertEquals(LockType.INVITE, repository.getContentItem("disco4").blockingFirst().adsLock)

        repository.setProgress("house3", 5).blockingAwait()
        // setProgress stores 5 stars for house3, and they are read back as starsCount.
        assertEquals(5, repository.getContentItem("house3").blockingFirst().starsCount)
        val levels = kodein.direct.instance<LevelResultsRepository>().getLevelResults("house3").blockingFirst()
        // The pack's level rows exist after the refresh, one for each of its three sequences.
        assertEquals(3, levels.size)
    }

    @Test
    fun packRemovedFromListIsRemovedWithItsRows() {
        refresh(repository)
        val results = kodein.direct.instance<LevelResultsRepository>()
        results.saveLevelResult(LevelKey("lofi2", 0), LevelResult(score = 100, accuracy = 0.5f)).blockingAwait()
        // lofi2 is dropped from the server's list after a level result was saved for it; the next
        // refresh must delete both the pack and that row.
        server.packs.removeAll { it.name == "lofi2" }

        assertTrue(refresh(repository) is ContentRepository.Result.Success)

        assertEquals(setOf("trap1", "house3", "disco4"), repository.getContentList().blockingFirst().map { it.samplepack }.toSet())
        assertEquals(listOf("trap1"), repository.getContentItems("Hip-Hop").blockingFirst().map { it.samplepack })
        // The saved result for lofi2 is gone, so the removal also reaches the level results.
        assertEquals(emptyList<LevelResult>(), results.getLevelResults("lofi2").blockingFirst())
    }

    @Test
    fun failedRefreshReportsStatusCode() {
        // The status code the server returns for the pack list must come back as a
        // NetworkException carrying that code, inside a Failure.
        server.packListStatus = 503

        // The cast fails the test if the refresh reports Success.
        val result = refresh(repository) as ContentRepository.Result.Failure

        assertEquals(503, (result.throwable as NetworkException).statusCode)
    }

    @Test
    fun packWithoutMidiIsReadBackWithoutMidi() {
        // the text the packs table stores for a pack's midi list, and back
        assertEquals(emptyList<String>(), DbConverters.splitMidis(DbConverters.joinMidis(emptyList())))
    }

    companion object {
        /** The data part of the app's Kodein graph, with what the app's other modules bind for it. */
        fun dataKodein(app: Application, server: ContentServer) = Kodein {
            import(DataModule.repositoryModule)
            bind<Context>() with instance(app as Context)
            // A tagged Boolean, so it cannot clash with an untagged Boolean binding; every test
            // runs with false.
            bind<Boolean>("is_tablet") with instance(false)
            // A singleton, so the whole graph shares one ConfigHelper, and its config URL is the
            // server's /config path.
            bind<ConfigHelper>() with singleton {
                ConfigHelper.instance(ConfigManager.create(app).customUrl(server.url + "/config")).also {
                    // The first activity starts the config load, as at app start.
                    Robolectric.buildActivity(Activity::class.java).setup()
                }
            }
        }

        fun refresh(repository: ContentRepository): ContentRepository.Result {
            // The test observer subscribes before refresh is called, so the state emitted by the
            // refresh is not missed.
            val results = repository.observeState().test()
            repository.refresh()
            // A 20 s deadline bounds the loop. The main looper is idled on every pass so that
            // main-thread work queued by the refresh gets to run.
            val end = System.currentTimeMillis() + 20000
            while (results.valueCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // After a timeout valueCount is 0 and assertValueCount(1) fails the test; it also
            // fails if a second state arrived before the loop ended.
            return results.assertValueCount(1).values()[0]
        }
    }
}
