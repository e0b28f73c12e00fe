/*
 * After the splash, ShouldShowOnboardingUseCase reports true. PremiumActivity, started with the
 * onboarding source, shows its close button after a wait. Clicking the button finishes the screen,
 * starts MainActivity and turns the use case to false. The use case comes from a child Kodein that
 * extends the app's container with this package's module, so it sees the app's bindings and stored
 * state.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding

import android.app.Activity
import android.view.View
import com.dradario.beat.maker.star.dancing.rhythm.game.MainActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp.waitUntil
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseSource
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumActivity
import com.dradario.stubs.server.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The onboarding paywall the splash opens: closing it marks onboarding shown and opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
        ScreensTestApp.splash(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    @Test
    fun closingMarksOnboardingShownOnceAndOpensMain() {
        val app = RuntimeEnvironment.getApplication()
        // The child container inherits the app's bindings and adds the onboarding module, where
        // the use case is bound.
        val shouldShow = Kodein {
            extend((app as KodeinAware).kodein)
            import(module)
        }.direct.instance<ShouldShowOnboardingUseCase>()
        assertEquals(true, shouldShow.execute(Unit).blockingGet())

        // A plain activity to start the paywall from; its shadow records the started intent.
        val splash = Robolectric.buildActivity(Activity::class.java).setup().get()
        PremiumActivity.start(splash, PurchaseSource.ONBOARDING)
        // The paywall is built from the intent that start recorded, as the system would launch it.
        val activity = Robolectric.buildActivity(PremiumActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val close = activity.findViewById<View>(R.id.ibPremiumClose)
        // The close button starts hidden and appears later, so the click waits for it.
        waitUntil { close.visibility == View.VISIBLE }
        close.performClick()

        waitUntil { activity.isFinishing }
        // Closing starts the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(true, activity.isFinishing)
        // The same use case now reports false, so onboarding counts as shown.
        assertEquals(false, shouldShow.execute(Unit).blockingGet())
    }
}
