/*
 * Loading a pack downloads its zip from the local content server, unpacks it, hands its sample
 * files to the resampler and records the downloaded hash on the repository's item. A later load
 * downloads again only after the server's hash for the pack changes. setUp builds the pieces the
 * loader needs: the server on the port of the build's server URL, the repository from
 * PacksRepositoryImplTest's Kodein setup, the game's open patch, disk figures for the data
 * directory, and a resampler that only records paths. Each load reads the repository's current
 * item, so a hash change on the server counts only after the repository is refreshed.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data

import android.app.Application
import android.os.Environment
import com.dradario.beat.maker.star.dancing.rhythm.game.BuildConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository.PacksRepositoryImplTest
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample.AudioConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample.Resampler
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.stubs.server.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.puredata.core.PdBase
import org.puredata.core.utils.IoUtils
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PackLoaderTest {

    private lateinit var server: ContentServer
    private lateinit var repository: ContentRepository
    private lateinit var loader: PackLoader
    /**
     * Paths the loader hands to the resampler, collected across every load in one test method.
     */
    private val resampled = mutableListOf<String>()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The server listens on the port of the URL the build points the app at, so the
        // repository's requests reach it.
        server = ContentServer().start(URI(BuildConfig.SERVER_URL).port)
        repository = PacksRepositoryImplTest.dataKodein(app, server).direct.instance()
        // The game's patch is open before a pack is loaded, as GameActivity opens it.
        IoUtils.extractZipResource(app.assets.open("drumpads.zip"), app.filesDir)
        PdBase.openPatch(File(app.filesDir, "drumpads.pd").absolutePath)
        // Registers block counts for the data directory with Robolectric's StatFs shadow, so
        // StatFs queries on it return these figures rather than the shadow's defaults.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000)
        // Only records the file list; no audio is rewritten, so assertions count what the loader
        // asked to resample.
        val resampler = object : Resampler {
            override fun resampleFiles(files: List<String>, targetRate: Int) { resampled += files }
        }
        loader = PackLoader(app, resampler, object : AudioConfig { override val sampleRate = 44100 }, repository)
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    /**
     * Reads trap1's current item, then blocks on the loader's Completable, so the assertions after
     * it see a finished load or get its error.
     */
    private fun loadTrap() = loader.load(repository.getContentItem("trap1").blockingFirst()).blockingAwait()

    /**
     * Counts only requests for trap1's zip among all paths the server has recorded.
     */
    private fun zipDownloads() = server.requests.count { it == "/packs/trap1.zip" }

    @Test
    fun zipIsDownloadedWhenItsHashChangedOnly() {
        // Refresh first so the repository holds trap1 with the server's current hash before the
        // first load.
        PacksRepositoryImplTest.refresh(repository)
        loadTrap()
        assertEquals(1, zipDownloads())
        assertEquals("trap1-1", repository.getContentItem("trap1").blockingFirst().downloadedDataHash)
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "trap1")
        assertTrue(File(dir, "trap1_1.mid").length() > 0)
        // All 12 paths come from this first load, since it is the only one that unpacked files.
        assertEquals(12, resampled.size)

        // The hash is unchanged, so this load reuses the unpacked files and the download count
        // stays at 1.
        loadTrap()
        assertEquals(1, zipDownloads())

        // Changing the hash on the server alone does nothing until the refresh on the next line
        // copies it into the repository.
        server.packs.first { it.name == "trap1" }.hash = "trap1-2"
        PacksRepositoryImplTest.refresh(repository)
        loadTrap()
        assertEquals(2, zipDownloads())
        assertEquals("trap1-2", repository.getContentItem("trap1").blockingFirst().downloadedDataHash)
    }
}
