/*
 * Robolectric tests for the preview player. Each test starts a stub content server, builds a
 * Kodein container from the data bindings plus the preview module, and gives every media source
 * Robolectric media info so that preparation can finish. playAndSettle asks the player to play a
 * path, then pumps the main looper until the player publishes a non-empty current path or an
 * error. The tests check the order of published paths, that a path played twice is fetched from
 * the server once, and that a file the server lacks yields one error.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview

import android.app.Application
import android.os.Looper
import com.dradario.beat.maker.star.dancing.rhythm.game.BuildConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository.PacksRepositoryImplTest
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.ObservePreviewPlayingErrorsUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.PlayPreviewUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.PreviewPlayer
import com.dradario.stubs.server.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.URI

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaPreviewPlayerTest {

    private lateinit var server: ContentServer
    private lateinit var kodein: Kodein

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The port comes from the build's server URL, so the data bindings' requests land on this
        // stub.
        server = ContentServer().start(URI(BuildConfig.SERVER_URL).port)
        kodein = Kodein {
            extend(PacksRepositoryImplTest.dataKodein(app, server))
            import(PreviewModule.module)
        }
        // Every data source reports a 500 ms duration and no preparation delay, so any path the
        // player sets up can prepare once the looper is idled.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    /** Runs the main looper until the player publishes a url or an error. */
    private fun playAndSettle(url: String) {
        // The assertions made on the PreviewPlayer instance only see these plays if this use case
        // holds that same player.
        val player = kodein.direct.instance<PlayPreviewUseCase>().previewPlayer
        // The current-path stream also publishes empty strings, so only a non-empty path or any
        // error counts as settled.
        val done = player.observeCurrentPlaying().filter { it.isNotEmpty() }.map { Unit }.mergeWith(player.observePlayingErrors()).test()
        player.play(url)
        val end = System.currentTimeMillis() + 10000
        // On timeout the loop just ends, and the caller's assertions then report the failure.
        while (done.valueCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives the download and player threads time to move between looper passes.
            Thread.sleep(20)
        }
    }

    @Test
    fun previewIsDownloadedOnceAndPlayed() {
        val player = kodein.direct.instance<PreviewPlayer>()
        // This subscribes before the first play, so the recording starts with the player's initial
        // empty value.
        val playing = player.observeCurrentPlaying().test()

        playAndSettle("/previews/trap1.wav")
        player.stop()
        playAndSettle("/previews/trap1.wav")

        // Each play shows up as two empty values followed by its path; stop() clears the path
        // before the second play publishes it again.
        assertEquals(listOf("", "", "/previews/trap1.wav", "", "", "/previews/trap1.wav"), playing.values())
        // A single request shows that the second play reused the file downloaded for the first.
        assertEquals(1, server.requests.count { it == "/previews/trap1.wav" })
    }

    @Test
    fun playErrorIsReported() {
        val errors = kodein.direct.instance<ObservePreviewPlayingErrorsUseCase>().player.observePlayingErrors().test()

        playAndSettle("/previews/missing.wav")

        // Exactly one error is published for a path the server cannot serve.
        assertEquals(1, errors.valueCount())
    }
}
