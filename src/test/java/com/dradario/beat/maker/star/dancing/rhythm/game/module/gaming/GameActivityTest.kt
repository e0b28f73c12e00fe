/*
 * GameActivity is driven under Robolectric through whole levels of trap1: played tick by tick with
 * taps on the HUD, paused by the button, by back and by leaving the app, and closed after a failed
 * load. launch reads the presenter by reflection and subscribes to its beat and tick streams.
 * start waits until playback has begun and the ticker thread sleeps. step then moves the shadow
 * clock by one interval, wakes the ticker, waits for its beat and idles the main looper. Touches
 * go to the libGDX view in screen pixels converted from HUD points. Results are read from the
 * score relay, the patch's message log, the started intent and the crash log's event lines.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.badlogic.gdx.Gdx
import com.crashlytics.android.Crashlytics
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.dialogs.AlertDialogFragment
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.module.R
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause.PauseDialogFragment
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.LevelResultsRepository
import com.dradario.stubs.server.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.puredata.core.PdBase
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.LockSupport

/**
 * A level of the stand-in pack trap1 (100 bpm) played from GameActivity. Level 0 has two parts of 16
 * player notes, one every 480 ticks from 3840 on; in the first part pad = note = (k * 3) % 4 for the
 * k-th note. The beat ticker runs on Robolectric's clock: each step moves it by one ticker interval
 * (30 ticks) and waits for the ticker thread, then runs the due frames.
 */
@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val kodein get() = (app as KodeinAware).kodein
    private lateinit var server: ContentServer
    private lateinit var controller: ActivityController<GameActivity>
    private lateinit var activity: GameActivity
    private lateinit var game: GamePresenter
    /**
     * Beats published so far; step compares it with the count it expects to know the ticker has
     * run.
     */
    private val beats = AtomicInteger()
    /**
     * Thread that delivered the latest beat; its state tells whether the ticker is sleeping until
     * the next beat or parked while playback is stopped.
     */
    @Volatile private var ticker: Thread? = null
    /**
     * Latest tick from the presenter's tick relay, -1 until the first arrives; both of these
     * fields are written on other threads and read here.
     */
    @Volatile private var tick = -1L
    /**
     * One ticker interval in nanoseconds: at 100 bpm a beat lasts 0.6 s, and a 32nd of it is
     * 18,750,000 ns, which is 30 ticks at 960 per beat.
     */
    private val interval = (1E9 / (100 / 60.0) / 32.0).toLong()
    /**
     * False until the first step has found the ticker's timeline; start resets it for each new
     * level.
     */
    private var aligned = false

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
        // Both records are shared across tests, so they are cleared so each test's checks see only
        // its own lines.
        PdBase.sent.clear()
        Crashlytics.logLines.clear()
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000)
        ScreensTestApp.splash(app)
        // from here the clock moves only as the test steps it, not by itself for frames
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    private fun launch() {
        // Level index 0 of pack trap1.
        val intent = Intent(app, GameActivity::class.java).putExtra("selectedLevel", 0).putExtra("samplepack", "trap1")
        controller = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        activity = controller.get()
        // The presenter is a private field of the activity, so it is read by reflection to follow
        // its streams.
        game = GameActivity::class.java.getDeclaredField("game").apply { isAccessible = true }.get(activity) as GamePresenter
        // Records the thread that beats arrive on, so tickerWaits can check that thread's state.
        game.beatsProvider.events.subscribe { ticker = Thread.currentThread(); beats.incrementAndGet() }
        game.tickRelay.subscribe { tick = it }
    }

    /** Loads the pack and starts the level; the ticker's first beat publishes tick 0. */
    private fun start() {
        launch()
        // Moves the clock 1 ms on each looper run so the load's timed work can complete.
        waitUntil(Duration.ofMillis(1)) { game.playbackStarted }
        // TIMED_WAITING after the first beat means the ticker is sleeping until its next beat, so
        // the first step starts from a known point.
        waitUntil { beats.get() == 1 && tickerWaits(Thread.State.TIMED_WAITING) }
        aligned = false
    }

    private fun tickerWaits(state: Thread.State) = ticker?.state == state

    /** Runs the main looper (moving the clock by [clock] each time) until [condition] holds. */
    private fun waitUntil(clock: Duration = Duration.ZERO, condition: () -> Boolean) {
        // 30 seconds of wall time; the failure message shows the beat count, the tick and the
        // ticker's state at that moment.
        val end = System.currentTimeMillis() + 30000
        while (!condition()) {
            assertTrue("timed out $beats $tick ${ticker?.state}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(clock)
            // Gives the loader and ticker threads time to run between checks.
            Thread.sleep(1)
        }
    }

    private fun advance(time: Duration) {
        ShadowSystemClock.advanceBy(time)
        // Wakes the ticker if it is parked, so it reads the moved clock at once rather than after
        // its own wait.
        LockSupport.unpark(ticker)
    }

    /**
     * Moves the clock by one ticker interval, waits for the ticker's beat (or, [playing] false, for
     * its loop to end) and runs the due frames. The level's ticker starts while the clock moves for
     * the load, so on the first step the clock is nudged on until the ticker's timeline is met; a
     * resume or replay starts it on a still clock.
     */
    private fun step(playing: Boolean = true) {
        // With playing false no beat is expected; the ticker should instead end its loop and park
        // in WAITING.
        val expected = beats.get() + if (playing) 1 else 0
        advance(Duration.ofNanos(interval))
        // Deadline for the next nudge: if no beat has come 50 ms after the move, the clock goes on
        // by 1 ms and the deadline restarts.
        var nudge = System.currentTimeMillis() + 50
        waitUntil {
            // Nudges happen only before the first aligned step; later steps must land exactly on
            // the ticker's timeline.
            if (!aligned && beats.get() < expected && System.currentTimeMillis() > nudge) {
                advance(Duration.ofMillis(1))
                nudge = System.currentTimeMillis() + 50
            }
            beats.get() == expected && tickerWaits(if (playing) Thread.State.TIMED_WAITING else Thread.State.WAITING)
        }
        aligned = true
        // Runs the frames and posted work now due, so the HUD, countdown and score match the new
        // tick.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun playTo(target: Long) {
        // Ticks rise by 30, so this stops at the first tick at or past target; 4200 and 4860 are
        // both multiples of 30 and are hit exactly.
        while (tick < target) step()
    }

    /** After resume or replay the ticker beats at once. */
    private fun restarted(beatsBefore: Int) = waitUntil { beats.get() == beatsBefore + 1 && tickerWaits(Thread.State.TIMED_WAITING) }

    /** A touch at world point (x, y) of the 1080 × 1920 HUD; the frame it requests handles it. */
    private fun touch(x: Float, y: Float) {
        val view = (Gdx.graphics as com.badlogic.gdx.backends.android.AndroidGraphics).view
        // HUD points have y growing upward and view pixels downward, so y is flipped after
        // scaling; on a 1920-pixel-high view, y 141 becomes 1779.
        val sx = x * view.width / 1080f
        val sy = (1920f - y) * view.height / 1920f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same point make one tap; the frame these request handles
            // them.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, sx, sy, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Pads are 4 lanes of (1080 - 42) / 4 wide from x = 12, 6 apart, their middle at y = 141.75. */
    private fun tap(pad: Int) = touch(12f + pad * (259.5f + 6f) + 130f, 141f)

    /**
     * The pause button at HUD point (54, 1842), near the top left.
     */
    private fun pauseButton() = touch(54f, 1842f)

    /**
     * Latest score from the presenter; the !! throws if the relay has no value yet.
     */
    private val score get() = game.scoreRelay.value!!

    /**
     * Null whenever no pause dialog is shown.
     */
    private fun pauseDialog() = activity.supportFragmentManager.findFragmentByTag("com.dradario.beat.maker.star.PAUSE_FRAGMENT_TAG") as PauseDialogFragment?

    private fun clickInPause(id: Int) {
        // Idling first lets the dialog fragment create its view, so findViewById has something to
        // search.
        shadowOf(Looper.getMainLooper()).idle()
        pauseDialog()!!.view!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun countdownText() = activity.findViewById<TextView>(R.id.tvCountdown).text.toString()

    @Test
    fun levelIsPlayedJudgedScoredSavedAndResultsOpened() {
        start()
        // Loading sends the pack's tempo and name to the patch.
        assertTrue(PdBase.sent.containsAll(listOf("float setBPM 100.0", "symbol samplepack trap1")))
        assertEquals(1, server.requests.count { it == "/packs/trap1.zip" })
        // Sample 9 is not triggered before play reaches the end of the lead-in.
        assertFalse(PdBase.sent.contains("bang playsample9"))
        step()
        assertEquals("4", countdownText())

        // count-in during the lead-in, backing track from there
        playTo(3840)
        assertEquals("GO!", countdownText())
        assertTrue(PdBase.sent.contains("bang playsample9"))
        tap(0)               // on the note: perfect, 2 x streak 1
        // The lists read score, streak, perfect count and good count.
        assertEquals(listOf(2, 1, 1, 0), listOf(score.score, score.streak, score.perfectCount, score.goodCount))
        playTo(4320 - 120)
        tap(3)               // 120 early: good, 1 x streak 2
        assertEquals(listOf(4, 2, 1, 1), listOf(score.score, score.streak, score.perfectCount, score.goodCount))
        playTo(4800 + 60)
        tap(2)               // 60 late: perfect, 2 x streak 3
        assertEquals(listOf(10, 3, 2, 1), listOf(score.score, score.streak, score.perfectCount, score.goodCount))
        // The tap on pad 2 sounded sample 3, its note plus one.
        assertTrue(PdBase.sent.contains("bang playsample3"))
        playTo(5280)
        tap(0)               // pad 0 has no note near: a miss ends the streak
        assertEquals(listOf(10, 0, 1), listOf(score.score, score.streak, score.missCount))
        // the note of pad 1 at 5280 is left untouched: it is skipped once its row has passed
        playTo(5280 + 480)
        // The untouched note at 5280 has become the second miss.
        assertEquals(2, score.missCount)
        assertEquals(3, score.hitCount)

        // the other 28 notes are skipped too, and the level ends at its last tick
        playTo(19200)
        // Waits until the activity has started the results intent and keeps it in results.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { results = it } != null }
        // 30 misses: the wrong tap plus the 29 notes never hit out of 32.
        assertEquals(listOf(10, 30), listOf(score.score, score.missCount))
        assertEquals("com.dradario.beat.maker.star.gaming.OPEN_RESULTS", results.action)
        val extras = results.extras!!
        assertEquals("trap1", extras.getString("com.dradario.beat.maker.star.gaming.GAME_PACK_NAME_EXTRA"))
        assertEquals(0, extras.getInt("com.dradario.beat.maker.star.gaming.GAME_LEVEL_EXTRA"))
        assertEquals(10, extras.getInt("com.dradario.beat.maker.star.gaming.GAME_SCORE_EXTRA"))
        // 32 notes: 2 x (1 + ... + 10) + 22 x 2 x 10
        assertEquals(550, extras.getInt("com.dradario.beat.maker.star.gaming.GAME_SCORE_MAX_POSSIBLE_EXTRA"))
        assertEquals(2f / 3f, extras.getFloat("com.dradario.beat.maker.star.gaming.GAME_ACCURACY_EXTRA"), 1e-6f)
        waitUntil { activity.isFinishing }
        // the HUD was drawn frame by frame all along
        assertTrue(Gdx.graphics.frameId > 600)

        // Results are read from the app's own repositories, showing the level's score and accuracy
        // were saved and the pack's stars updated.
        val saved = kodein.direct.instance<LevelResultsRepository>().getLevelResult(LevelKey("trap1", 0)).blockingGet()
        assertEquals(listOf<Any>(10, 2f / 3f, true), listOf(saved.score, saved.accuracy, saved.played))
        assertEquals(2, kodein.direct.instance<ContentRepository>().getContentItem("trap1").blockingFirst().starsCount)
        // Only the start event was logged; it gives level 1 for level index 0.
        assertEquals(listOf("level_started {pack=trap1, level=1}"), gameEvents())
    }

    /**
     * Holds the results intent caught by the waitUntil above.
     */
    private lateinit var results: Intent

    // Played in a CJK locale, whose hit font is the bitmap font the HUD loads by name.
    @Test
    @Config(qualifiers = "ja")
    fun pauseByButtonBackOrLeavingWithResumeReplayAndExit() {
        // This level is played under the ja locale qualifier set on the test.
        start()
        playTo(3840)
        tap(0)
        assertEquals(2, score.score)

        // pause button: the track stops until resume and a count-in of 4 beats
        pauseButton()
        // After the pause the ticker ends its loop, so the step expects no beat and a parked
        // thread.
        step(playing = false)
        assertNotNull(pauseDialog())
        step(playing = false)
        // The tick stays at 3840 while paused.
        assertEquals(3840L, tick)
        var before = beats.get()
        clickInPause(R.id.tvPauseResume)
        // Resume restarts the ticker, and it beats at once.
        restarted(before)
        step()
        assertEquals(null, pauseDialog())
        assertEquals("4", countdownText())
        // The restart beat, the step before and these 126 make 128 beats, 4 × 32 intervals: the
        // four-beat count-in, with the tick held at 3840.
        repeat(126) { step() }
        assertEquals(3840L, tick)
        step()
        assertEquals("GO!", countdownText())
        // The first step after the count-in moves the tick one interval, 3840 + 30.
        assertEquals(3870L, tick)

        // back: replay starts from tick 0 with every note playable and the score from 0
        activity.onBackPressed()
        // Back opens the pause dialog and stops the ticker as the button does.
        step(playing = false)
        assertNotNull(pauseDialog())
        before = beats.get()
        clickInPause(R.id.tvPauseReplay)
        restarted(before)
        // Replay restarts from tick 0 with the score reset.
        assertEquals(0L, tick)
        assertEquals(0, score.score)
        playTo(3840)
        tap(0)
        assertEquals(listOf(2, 1), listOf(score.score, score.perfectCount))

        // leaving the app pauses; coming back shows the dialog again, and exit closes the level
        controller.pause().stop()
        // Leaving the app stops playback; the stop message is the last one sent to the patch.
        assertTrue(PdBase.sent.last() == "bang stopplay")
        step(playing = false)
        controller.start().resume()
        // Coming back does not restart the ticker; the pause dialog is shown instead.
        step(playing = false)
        assertNotNull(pauseDialog())
        clickInPause(R.id.tvPauseExit)
        assertTrue(activity.isFinishing)
        // The event log holds one line per action, in order: start, pause, resume, replay, quit.
        assertEquals(listOf("level_started {pack=trap1, level=1}", "pause_on {}", "pause_resume {}",
                "pause_replay {pack=trap1, level=1}", "pause_quit {pack=trap1, level=1}"), gameEvents())

        // the closed level's playback and ticker threads end with it
        val executors = listOf(activity to "playbackExecutor", game.beatsProvider to "executor").map { (owner, name) ->
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as ExecutorService
        }
        // Destroying the activity must shut down both executors read above; the wait below fails
        // after 30 s if either is still running.
        controller.pause().stop().destroy()
        waitUntil { executors.all { it.isTerminated } }
    }

    @Test
    fun loadErrorShowsItsMessageAndClosesTheLevel() {
        // With the server stopped, downloading the pack fails.
        server.stop()
        launch()
        waitUntil(Duration.ofMillis(1)) { activity.supportFragmentManager.findFragmentByTag(AlertDialogFragment.FRAGMENT_TAG) != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag(AlertDialogFragment.FRAGMENT_TAG) as AlertDialogFragment
        // Idling lets the fragment build its AlertDialog before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val alert = dialog.dialog as AlertDialog
        assertEquals(app.getString(R.string.error_dialog_check_internet_connection), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button dismisses the error and closes the level.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil(Duration.ofMillis(1)) { activity.isFinishing }
    }

    /** The game's events as the app's analyst chain writes them into the crash log (the session count is AnalyticsModuleTest's). */
    private fun gameEvents() = Crashlytics.logLines
            .filter { it.substringBefore(' ') in setOf("level_started", "pause_on", "pause_resume", "pause_replay", "pause_quit", "result_highscore") }
            .map { it.replace(Regex("(, )?session=\\d+"), "") }
}
