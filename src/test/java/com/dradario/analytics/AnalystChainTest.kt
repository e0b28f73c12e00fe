/*
 * Checks the analytics chain under Robolectric with a plain Application. An event sent through a
 * chain built by AnalystChainBuilder must reach the recording analyst at its end and come out as a
 * Crashlytics log line. DeviceInfoAnalyst must send its device event only once per install and
 * turn a purchase into string parameters. Every test records into the same received list through
 * recorder, so a test that builds a DeviceInfoAnalyst first clears what its constructor logged
 * before it checks later events.
 */
package com.dradario.analytics

import android.app.Application
import android.content.Context
import com.crashlytics.android.Crashlytics
import com.dradario.analytics.facebook.FacebookAnalytics
import com.dradario.analytics.flurry.FlurryAnalytics
import com.dradario.analytics.yandex.YandexAnalytics
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.analytics2.CrashlyticsAnalytics
import com.dradario.inapplibrary.IaProduct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalystChainTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Every call the recorder gets, in order, as the event name with its parameters; logEvent
     * records an empty map. JUnit creates a new instance of the class for each test method, so the
     * list starts empty in every test.
     */
    private val received = mutableListOf<Pair<String, Map<String, String>>>()

    private val recorder = object : Analyst {
        override fun logEvent(event: String) { received += event to emptyMap() }
        override fun logEventWithParams(event: String, params: Map<String, String>) { received += event to params }
        override fun setEnabled(enabled: Boolean) {}
    }

    @Test
    fun eventReachesEveryAnalystOfTheChain() {
        // Crashlytics.logLines is static and outlives a test, so it is emptied before the chain is
        // built; otherwise the exact-list check further down would also see lines from earlier
        // tests.
        Crashlytics.logLines.clear()
        val chain = AnalystChainBuilder()
                .addAnalyst(FlurryAnalytics(app, app.getString(R.string.flurry_id)))
                .addAnalyst(YandexAnalytics(app, app.getString(R.string.appmetrica_id)))
                .addAnalyst(CrashlyticsAnalytics(app))
                .addAnalyst(AppsFlyerAnalyst(app, app.getString(R.string.appsflyer_id)))
                .addAnalyst(FacebookAnalytics(app))
                .addAnalyst(recorder)
                .build()

        chain.logEventWithParams("level_started", mapOf("level" to "1"))

        assertEquals(listOf("level_started" to mapOf("level" to "1")), received)
        // The CrashlyticsAnalytics in the chain is expected to write the event name, a space and
        // the map in Kotlin's toString form, here level_started {level=1}.
        assertEquals(listOf("level_started {level=1}"), Crashlytics.logLines)
    }

    @Test
    fun deviceInfoIsSentOncePerInstall() {
        // Two analysts are built on one install, and only one event may be recorded. The flag
        // checked below, bi_event_sent in the com.dradario.analytics preferences, is what marks
        // the event as sent.
        DeviceInfoAnalyst(app, recorder)
        DeviceInfoAnalyst(app, recorder)

        assertEquals(1, received.size)
        assertEquals("dradario_bi_event", received[0].first)
        // The screen parameter must be digits, an x, digits, then lowercase letters ending in dpi,
        // for example 480x800hdpi.
        assertTrue(received[0].second["screen"]!!.matches(Regex("\\d+x\\d+[a-z]+dpi")))
        assertTrue(app.getSharedPreferences("com.dradario.analytics", Context.MODE_PRIVATE).getBoolean("bi_event_sent", false))
    }

    @Test
    fun purchaseEventCarriesTheProductParameters() {
        val analyst = DeviceInfoAnalyst(app, recorder)
        // Building the analyst can itself record the once-per-install device event, so the list is
        // cleared to leave only the purchase.
        received.clear()
        val product = IaProduct("premium", "nonConsumable").apply {
            currency = "EUR"
            priceAmount = 4.99f
            orderId = "GPA.1"
        }

        analyst.logPurchase(product, "ONBOARDING")

        // Every value arrives as a string: the float 4.99f as 4.99, lifetime 1 and trial 0 for
        // this nonConsumable product, and the source exactly as passed.
        assertEquals(listOf("purchase_completed" to mapOf(
                "current_product_id" to "premium",
                "currency" to "EUR",
                "price" to "4.99",
                "lifetime" to "1",
                "trial" to "0",
                "order_id" to "GPA.1",
                "source" to "ONBOARDING")), received)
    }
}
