/*
 * Checks the app's Analyst against the real Kodein graph. An event logged through it appears in
 * Crashlytics.logLines with the current session count added as a session parameter, and three
 * level_completed events show the shipped alert promo, whose impression is logged back into the
 * same lines. The order matters: splash and MainActivity come first, then the wait for the launch
 * counter, then the events.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.analytics

import com.crashlytics.android.Crashlytics
import com.dradario.analytics.Analyst
import com.dradario.beat.maker.star.dancing.rhythm.game.MainActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp.waitUntil
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.promos.counter.PreferencesCounterFactory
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
import org.robolectric.shadows.ShadowDialog

/**
 * The app's Analyst: every event carries the session count, reaches the crash log and the promo
 * library (PromoEventAnalytics), whose own promo events come back through PromoLibraryAnalytics.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsModuleTest {

    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
        // logLines is shared state that outlives a test, so it is emptied before each one. The
        // assertions pick the first and last matching lines and would otherwise match lines left
        // by an earlier run.
        Crashlytics.logLines.clear()
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    @Test
    fun eventRaisesItsPromoAndCarriesTheSessionCount() {
        val app = RuntimeEnvironment.getApplication()
        ScreensTestApp.splash(app)
        // MainActivity lets the promo events flow.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val analyst = (app as KodeinAware).kodein.direct.instance<Analyst>()
        // The launch's own session is counted first.
        waitUntil { PreferencesCounterFactory(app).getForEvent(PromoConstants.DefaultEvents.OnLaunch).get() > 0 }

        // The shipped alert promo shows on the third "level_completed".
        repeat(3) { analyst.logEvent("level_completed") }

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Only the first level_completed line is checked; with the session counter at 1 the
        // parameters print as {session=1}.
        assertEquals("level_completed {session=1}", Crashlytics.logLines.first { it.startsWith("level_completed") })
        waitUntil { Crashlytics.logLines.any { it.startsWith("promo_impression") } }
        // Only the promo's name is checked, because the impression line carries other parameters
        // as well.
        assertTrue(Crashlytics.logLines.first { it.startsWith("promo_impression") }.contains("promoName=alert_promo"))

        // A later session is read when the event is logged.
        PreferencesCounterFactory(app).getForEvent(PromoConstants.DefaultEvents.OnSession).set(2)
        // The OnSession counter is set to 2 just before this call, and the logged line carries
        // session=2 after the caller's own pack parameter, so the count is read when the event is
        // logged.
        analyst.logEventWithParams("pack_selected", mapOf("pack" to "p"))
        assertEquals("pack_selected {pack=p, session=2}", Crashlytics.logLines.last { it.startsWith("pack_selected") })
    }
}
