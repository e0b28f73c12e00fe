/*
 * Checks where a free user's tap on each pack row leads: level select for the unlocked, invite and
 * rewarded packs, and the premium paywall for the premium pack. Setup starts ContentServer, runs
 * the splash and builds MainActivity. tap waits for both dashboard pages to draw, finds the row by
 * title on either page, drains the intents already started, clicks, and waits for the next started
 * intent, which each test checks for its target activity and extras.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.MainActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp.waitUntil
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseSource
import com.dradario.beat.maker.star.dancing.rhythm.game.level.SelectLevelActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumActivity
import com.dradario.stubs.server.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each lock type's route when its row is tapped, for a free user. */
@RunWith(RobolectricTestRunner::class)
class PacksFragmentTest {

    private lateinit var server: ContentServer
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
        ScreensTestApp.splash(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    private fun tap(title: String): Intent {
        val pages = activity.supportFragmentManager.findFragmentByTag("dashboard")!!.childFragmentManager
        // Both pages must have rows because the title may be on either one; if the manager never
        // holds exactly two pages, the wait is never met.
        waitUntil { pages.fragments.size == 2 && pages.fragments.all { (it.view as RecyclerView).childCount > 0 } }
        val row = pages.fragments.flatMap { page -> (page.view as RecyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } } }
                .first { it.findViewById<TextView>(R.id.titleView).text.toString() == title }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity removes each intent as it returns it, so this empty loop drains
        // everything started before the tap and the intent returned below comes from this click.
        while (app.nextStartedActivity != null) Unit
        row.performClick()
        var next: Intent? = null
        // The lambda stores the intent each time it runs, so after the wait next holds the intent
        // that ended it.
        waitUntil { next = app.nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun unlockedAndInvitePacksOpenLevelSelect() {
        // Two taps work in one test because tap drains earlier intents first; each title must open
        // level select with its own pack id in the packName extra.
        listOf("Trap Starter" to "trap1", "Disco Friends" to "disco4").forEach { (title, pack) ->
            val opened = tap(title)
            assertEquals(SelectLevelActivity::class.java.name, opened.component!!.className)
            assertEquals(pack, opened.getStringExtra("packName"))
        }
    }

    @Test
    fun premiumPackOpensThePaywallForAFreeUser() {
        val opened = tap("House Party")

        assertEquals(PremiumActivity::class.java.name, opened.component!!.className)
        // The purchase source travels as a serializable extra and must be PRESETS_LIST; the pack
        // extra names house3.
        assertEquals(PurchaseSource.PRESETS_LIST, opened.getSerializableExtra("purchases_source"))
        assertEquals("house3", opened.getStringExtra("purchases_pack"))
    }

    @Test
    fun lockedPackOpensLevelSelectAfterTheRewardedVideo() {
        val opened = tap("Lo-Fi Nights")

        // For the rewarded pack, the next started activity is level select itself, reached within
        // tap's wait.
        assertEquals(SelectLevelActivity::class.java.name, opened.component!!.className)
        assertEquals("lofi2", opened.getStringExtra("packName"))
    }
}
