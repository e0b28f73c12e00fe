/*
 * Drives SelectLevelActivity for pack trap1, with one level result saved in advance. It checks the
 * title, the progress text, which of the three level rows are enabled, the locked badge and the
 * star icons, and then taps the second row. The tap must start GameActivity with the level index
 * and pack name, and mark that level as played through the repository while the other levels keep
 * their flags. Setup starts ContentServer and runs the splash before any activity is built.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.level

import android.content.Intent
import android.view.View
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
import org.junit.Assert.assertFalse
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
class SelectLevelActivityTest {

    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
        ScreensTestApp.splash(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    @Test
    fun levelsLockByStarsAndATapMarksItPlayedAndStartsTheGame() {
        // The app's own repository, so the row saved below is the one the activity reads.
        val results = (RuntimeEnvironment.getApplication() as KodeinAware).kodein.direct.instance<LevelResultsRepository>()
        // 0.6 of the notes hit: two stars, enough for the second level, not for the third.
        results.saveLevelResult(LevelKey("trap1", 0), LevelResult(score = 500, accuracy = 0.6f, played = true)).blockingAwait()
        // The pack is passed as the packName extra, the same extra the packs list puts on its
        // level-select intent.
        val activity = Robolectric.buildActivity(SelectLevelActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), SelectLevelActivity::class.java).putExtra("packName", "trap1")).setup().get()
        val levels = activity.findViewById<LinearLayout>(R.id.llSelectLevelLevelsContainer)
        waitUntil { levels.childCount == 3 }

        assertEquals("Trap Starter", activity.findViewById<TextView>(R.id.titleView).text.toString())
        assertEquals("0 / 9", activity.findViewById<TextView>(R.id.tvSelectLevelProgress).text.toString())
        val rows = (0 until 3).map { levels.getChildAt(it) }
        // Levels 0 and 1 are enabled and level 2 is not: the saved two-star result opens the
        // second level only.
        assertEquals(listOf(true, true, false), rows.map { it.isEnabled })
        assertEquals(View.VISIBLE, rows[2].findViewById<View>(R.id.btnItemLevelLocked).visibility)
        // Level 0's second star is filled, which matches the two stars earned by the saved result.
        assertEquals(R.drawable.ic_results_star_filled, shadowOf(rows[0].findViewById<android.widget.ImageView>(R.id.ivItemLevelStar2).drawable).createdFromResId)

        rows[1].performClick()

        // Read from the activity's shadow straight after the click, with no wait, so the game must
        // be started during the click itself.
        val game = shadowOf(activity).nextStartedActivity
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        assertEquals(1, game.getIntExtra("selectedLevel", -1))
        assertEquals("trap1", game.getStringExtra("samplepack"))
        // Marking the level as played is awaited because it is not done when the click returns.
        // Afterwards level 2 must still be unplayed, and level 0 must keep the played flag it was
        // saved with.
        waitUntil { results.getLevelResults("trap1").blockingFirst()[1].played }
        assertFalse(results.getLevelResults("trap1").blockingFirst()[2].played)
        assertTrue(results.getLevelResults("trap1").blockingFirst()[0].played)
    }
}
