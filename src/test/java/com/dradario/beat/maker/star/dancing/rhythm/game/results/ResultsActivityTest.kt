/*
 * Robolectric tests for the results screen. setUp starts the stub content server, runs the app's
 * splash step on the test application, and blocks until a result for level 0 of "trap1" is saved,
 * all before any screen opens. openResults builds ResultsActivity from the same action and extras
 * the game sends after a level and brings it to resumed. Both tests wait until the leaderboard has
 * children, because the board fills in after creation. One test checks the layout of a finished
 * level; the other checks what the restart and next buttons do.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.results

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp.waitUntil
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.GameActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.LevelResultsRepository
import com.dradario.stubs.server.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultsActivityTest {

    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
        ScreensTestApp.splash(RuntimeEnvironment.getApplication())
        (RuntimeEnvironment.getApplication() as KodeinAware).kodein.direct.instance<LevelResultsRepository>()
                .saveLevelResult(LevelKey("trap1", 0), LevelResult(score = 800, accuracy = 0.6f, seed = 42L, played = true)).blockingAwait()
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    /** The screen as the game opens it at the end of a level: by its action, with the run's numbers. */
    private fun openResults() = Robolectric.buildActivity(ResultsActivity::class.java,
            Intent("com.dradario.beat.maker.star.gaming.OPEN_RESULTS")
                    .setClass(RuntimeEnvironment.getApplication(), ResultsActivity::class.java)
                    .putExtra("com.dradario.beat.maker.star.gaming.GAME_PACK_NAME_EXTRA", "trap1")
                    .putExtra("com.dradario.beat.maker.star.gaming.GAME_LEVEL_EXTRA", 0)
                    .putExtra("com.dradario.beat.maker.star.gaming.GAME_SCORE_EXTRA", 800)
                    .putExtra("com.dradario.beat.maker.star.gaming.GAME_SCORE_MAX_POSSIBLE_EXTRA", 1000)
                    .putExtra("com.dradario.beat.maker.star.gaming.GAME_ACCURACY_EXTRA", 0.6f)).setup().get()

    /**
     * The drawable's shadow records the resource id it was created from, which lets star and cup
     * images be compared by id. The cast fails if the view is not an ImageView.
     */
    private fun image(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    @Test
    fun finishedLevelShowsStarsScoreAndLeaderboard() {
        // The bare action, with no class set, is resolved through the package manager. This proves
        // the manifest routes the game's action to this screen; resolved!! throws if nothing
        // matches.
        val resolved = RuntimeEnvironment.getApplication().packageManager
                .resolveActivity(Intent("com.dradario.beat.maker.star.gaming.OPEN_RESULTS"), 0)
        assertEquals(ResultsActivity::class.java.name, resolved!!.activityInfo.name)
        val activity = openResults()
        val board = activity.findViewById<LinearLayout>(R.id.llResultsLeaderboardContent)
        // The leaderboard fills in asynchronously, so the assertions below wait for its first
        // child.
        waitUntil { board.childCount > 0 }

        assertEquals("Trap Starter", activity.findViewById<TextView>(R.id.titleView).text.toString())
        // With 800 points out of a possible 1000 and accuracy 0.6 in the extras, the first two
        // stars are filled and the third is empty.
        assertEquals(listOf(R.drawable.ic_results_star_filled, R.drawable.ic_results_star_filled, R.drawable.ic_results_star_empty),
                listOf(R.id.ivResultsStar, R.id.ivResultsStar2, R.id.ivResultsStar3).map { image(activity.findViewById(it)) })
        // Only the ": 800" ending is checked, so the label in front of the number can change
        // without breaking this test.
        assertTrue(activity.findViewById<TextView>(R.id.tvResultsScore).text.toString().endsWith(": 800"))
        // Only children that contain a name view count as rows; any other child of the board is
        // ignored.
        val rows = (0 until board.childCount).map { board.getChildAt(it) }.filter { it.findViewById<View>(R.id.tvItemLeaderboardName) != null }
        // Rows are in descending score order, and the player's 800 sits third between 830 and 710.
        assertEquals(listOf("950", "830", "800", "710", "600"), rows.map { it.findViewById<TextView>(R.id.tvItemLeaderboardScore).text.toString() })
        // The player's own row uses the results_username string and not a generated name.
        assertEquals(activity.getString(R.string.results_username), rows[2].findViewById<TextView>(R.id.tvItemLeaderboardName).text.toString())
        // Five distinct names means no name is shown twice on the board.
        assertEquals(5, rows.map { it.findViewById<TextView>(R.id.tvItemLeaderboardName).text.toString() }.toSet().size)
        // Only the first three rows are checked, and they get gold, silver and bronze cups in that
        // order.
        assertEquals(listOf(R.drawable.ic_results_cup_gold, R.drawable.ic_results_cup_silver, R.drawable.ic_results_cup_bronze),
                rows.take(3).map { image(it.findViewById(R.id.ivItemLeaderboardCup)) })
    }

    @Test
    fun restartReplaysTheLevelAndNextCloses() {
        val activity = openResults()
        waitUntil { activity.findViewById<LinearLayout>(R.id.llResultsLeaderboardContent).childCount > 0 }

        // Restart is clicked only after the board is filled, and finishing is awaited because it
        // may follow asynchronous work.
        activity.findViewById<View>(R.id.ibResultsRestart).performClick()
        waitUntil { activity.isFinishing }
        // The shadow returns the intent the activity started, so the game screen is checked
        // without being launched.
        val game = shadowOf(activity).nextStartedActivity
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        // The default of -1 makes a missing level extra fail the check instead of passing as 0.
        assertEquals(0, game.getIntExtra("selectedLevel", -1))
        assertEquals("trap1", game.getStringExtra("samplepack"))

        // A fresh screen is used because the first one has already finished.
        val next = openResults()
        next.findViewById<View>(R.id.bResultsNext).performClick()
        // The next button finishes the screen at once, with no looper pass in between.
        assertTrue(next.isFinishing)
    }
}
