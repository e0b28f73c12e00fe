package com.dradario.beat.maker.star.dancing.rhythm.game.analytics

import android.app.Application
import android.content.Context
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.dradario.analytics.Analyst
import com.dradario.custompromos.ConfigManager
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.custompromos.promos.counter.PreferencesCounterFactory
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
import org.robolectric.shadows.ShadowDialog

/**
 * The app's Analyst: every event carries the session count, reaches the crash log and the promo
 * library (PromoEventAnalytics), whose own promo events come back through PromoLibraryAnalytics.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsModuleTest {

    @Before
    @After
    fun reset() {
        ConfigHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        Crashlytics.logLines.clear()
    }

    @Test
    fun eventRaisesItsPromoAndCarriesTheSessionCount() {
        val app = RuntimeEnvironment.getApplication()
        lateinit var kodein: Kodein
        kodein = Kodein {
            import(analystModule)
            bind<Application>() with instance(app)
            bind<Context>() with instance(app)
            bind<ConfigHelper>() with singleton {
                ConfigHelper.instance(ConfigManager.create(app).customUrl("http://127.0.0.1:1/config")
                        .analytics(PromoLibraryAnalytics(kodein)))
            }
        }
        val analyst = kodein.direct.instance<Analyst>()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        var initialized = false
        kodein.direct.instance<ConfigHelper>().initializeObservable.subscribe { initialized = it }
        waitUntil { initialized }

        // The bundled alert promo shows on the third "level_completed".
        repeat(3) { analyst.logEvent("level_completed") }

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("level_completed {session=1}", Crashlytics.logLines.first { it.startsWith("level_completed") })
        waitUntil { Crashlytics.logLines.any { it.startsWith("promo_impression") } }
        assertTrue(Crashlytics.logLines.first { it.startsWith("promo_impression") }.contains("promoName=alert_promo"))

        // A later session is read when the event is logged.
        PreferencesCounterFactory(app).getForEvent(PromoConstants.DefaultEvents.OnSession).set(2)
        analyst.logEventWithParams("pack_selected", mapOf("pack" to "p"))
        assertEquals("pack_selected {pack=p, session=2}", Crashlytics.logLines.last { it.startsWith("pack_selected") })
    }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("condition never met")
    }
}
