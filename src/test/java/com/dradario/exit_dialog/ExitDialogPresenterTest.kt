/*
 * Checks the exit dialog's presenter through its four click listeners against a live Robolectric
 * activity, using an analyst that records each logged event with its parameters in call order.
 * setUp builds the activity first, then an anonymous BaseExitDialogPresenter that holds it by weak
 * reference and has a promo app and the Google Play market set. Each test clicks one listener,
 * then checks whether the activity finishes or starts a view intent, and which events were logged.
 * Tests that expect a store page first make its URL resolvable.
 */
package com.dradario.exit_dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.dradario.analytics.Analyst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExitDialogPresenterTest {

    /**
     * Events as name and parameters; logEvent stores an empty map, so every entry has the same
     * shape.
     */
    private val events = mutableListOf<Pair<String, Map<String, String>>>()
    private val analyst = object : Analyst {
        override fun logEvent(event: String) {
            events.add(event to emptyMap())
        }

        override fun logEventWithParams(event: String, params: Map<String, String>) {
            events.add(event to params)
        }

        override fun setEnabled(enabled: Boolean) = Unit
    }

    private lateinit var activity: Activity
    private lateinit var presenter: BaseExitDialogPresenter

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        presenter = object : BaseExitDialogPresenter(analyst) {}.apply {
            activityRef = WeakReference(activity)
            // The banner test expects this key inside the referrer, as utm_source
            // drums_free_exit_popup.
            promoApp = CrossPromoApp.DRUMS_FREE.apply { key = "drums_free" }
            market = Market.GOOGLE_PLAY
        }
    }

    private fun storeHandles(url: String) {
        // Registers a Play Store activity for the view intent of exactly this URL, so
        // Robolectric's package manager resolves it; by default it knows no handler.
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), store)
    }

    @Test
    fun yesClosesTheApp() {
        presenter.onImpression()
        YesClickListener(presenter).onClick(null, DialogInterface.BUTTON_POSITIVE)

        assertTrue(activity.isFinishing)
        assertEquals(listOf("exit_impression", "exit_yes"), events.map { it.first })
        // The last event, exit_yes, carries the promo app's enum constant name as app_name.
        assertEquals("DRUMS_FREE", events.last().second["app_name"])
    }

    @Test
    fun noOnlyLogs() {
        NoClickListener(presenter).onClick(null, DialogInterface.BUTTON_NEGATIVE)

        assertTrue(!activity.isFinishing)
        // nextStartedActivity is null when no activity was started.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf("exit_no"), events.map { it.first })
    }

    @Test
    fun moreAppsOpensTheDeveloperPage() {
        storeHandles(Market.GOOGLE_PLAY.developerUrl)

        MoreAppsClickListener(presenter).onClick(null, DialogInterface.BUTTON_NEUTRAL)

        assertEquals(Market.GOOGLE_PLAY.developerUrl, shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(listOf("exit_moreapps_click"), events.map { it.first })
    }

    @Test
    fun bannerOpensThePromotedAppPageWithItsReferrer() {
        val url = "https://play.google.com/store/apps/details?id=com.dradario.realdrum2free&referrer=utm_source%3Ddrums_free_exit_popup"
        storeHandles(url)

        BannerClickListener(presenter).onClick(null)

        assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(listOf("exit_banner_click"), events.map { it.first })
    }
}
