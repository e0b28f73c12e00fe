/*
 * Runs the whole app from a launcher intent under Robolectric, with ContentServer listening on the
 * port of BuildConfig.SERVER_URL, and checks what a user would meet. The tests cover the splash
 * delay and loading, the error and retry path, the onboarding paywall, tab switching with its
 * screen events, the exit dialog, the More and More apps tabs, and a promo that opens the paywall.
 * Each test drives the app through AppRun, finds views by id, and reads analytics from the lines
 * that Crashlytics.logLines collected. reset runs before and after every test, so neither the
 * server, the process-wide ConfigHelper nor the log lines carry over between tests.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.ViewModelProviders
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.media.SoundPool
import android.os.Looper
import android.preference.PreferenceManager
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.DashboardFragment
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseSource
import com.dradario.beat.maker.star.dancing.rhythm.game.more.MoreFragment
import com.dradario.beat.maker.star.dancing.rhythm.game.moreapps.MoreAppsFragment
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.splash.SplashActivity
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.PromoEvent
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.custompromos.promos.counter.PreferencesCounterFactory
import com.dradario.exit_dialog.Market
import com.dradario.moreapps.android.MoreAppsViewModel
import com.dradario.moreapps.android.sound.SoundPlayer
import com.dradario.moreapps.android.view.CycledViewIndicator
import com.dradario.stubs.server.ContentServer
import io.fabric.sdk.android.Fabric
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.time.Duration

/**
 * The app from its launcher intent with the stand-in server on the build's port: splash, main
 * tabs, exit dialog, More and More apps tabs.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * A getter rather than a stored value, so every read asks Robolectric for the current
     * application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Only the port of the URL is used, and the server is always started locally on that port.
     */
    private val port = URI(BuildConfig.SERVER_URL).port
    private var server: ContentServer? = null

    @Before
    @After
    fun reset() {
        // server is null when a test never started one, for example the retry test before its
        // server comes up.
        server?.stop()
        // ConfigHelper keeps a static instance, which would otherwise carry one app's config into
        // the next test.
        ScreensTestApp.forgetConfigHelper()
        Crashlytics.logLines.clear()
    }

    /** A returning user: the onboarding paywall was shown on an earlier start. */
    private fun onboardingShown() = PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("com.dradario.beat.maker.star.dancing.rhythm.game.ONBOARDING_SHOWN_KEY", true).commit()

    private fun startMain(): AppRun {
        // Marks onboarding as shown, so the splash leads to MainActivity instead of the paywall.
        // It then waits for MainActivity and runs half a second more so the tabs can load.
        onboardingShown()
        server = ContentServer().start(port)
        val run = AppRun().launch()
        assertTrue(run.runUntil { run.activity is MainActivity })
        run.runUntil(500) { false }
        return run
    }

    private fun selectTab(run: AppRun, id: Int) {
        // Setting selectedItemId fires the bottom bar's listener as a tap would. The half-second
        // run lets the fragment transaction and its logging finish.
        run.activity.findViewById<BottomNavigationView>(R.id.mainTabBar).selectedItemId = id
        run.runUntil(500) { false }
    }

    /**
     * single throws unless exactly one fragment is visible, so every use also checks that tabs
     * never overlap.
     */
    private fun shownTab(run: AppRun) = (run.activity as FragmentActivity).supportFragmentManager.fragments
            .single { it.isVisible }

    /**
     * A depth-first walk that collects, in child order, the text of every TextView with the id. A
     * ViewGroup is searched whatever its own id is, and other views add nothing.
     */
    private fun texts(view: View, id: Int): List<String> = when {
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    /**
     * Matching the name followed by a space keeps an event from matching a longer name that starts
     * with it.
     */
    private fun logged(event: String) = Crashlytics.logLines.filter { it.startsWith("$event ") }

    /** A store / browser on the device, so the app's links open. */
    private fun browserInstalled() {
        // Registers an activity outside the app's package that answers VIEW intents for http and
        // https with the default category. Links then resolve, and AppRun keeps their intents in
        // otherIntents.
        val browser = ComponentName("com.android.vending", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
            addDataScheme("http")
        })
    }

    @Test
    fun launcherReachesGamesTabWithTheCatalogueAfterOneSecond() {
        onboardingShown()
        server = ContentServer().start(port)
        // The time is taken before launch, so the check below proves the splash held the user for
        // at least one second.
        val started = System.currentTimeMillis()
        val run = AppRun().launch()

        // the application set up crash reporting (on in this release build) and hands it Logger2's errors
        assertFalse(Fabric.kits.filterIsInstance<Crashlytics>().last().core.disabled)
        // contains uses Throwable's identity equality, so this exact instance must reach
        // Crashlytics.loggedExceptions.
        val error = IllegalStateException("logged")
        Logger2.error("Can't start", error)
        assertTrue(Crashlytics.loggedExceptions.contains(error))

        assertTrue(run.runUntil { run.activity is MainActivity })
        assertTrue(System.currentTimeMillis() - started >= 1000)
        // The packs request must already have been made by the time MainActivity shows, that is,
        // during the splash.
        assertTrue(server!!.requests.contains(ContentServer.PACKS_PATH))
        val tabs = run.activity.findViewById<TabLayout>(R.id.tlDashboard)
        // Tabs are filled asynchronously, so the count is polled. Their titles are compared as a
        // set because their order is not fixed by the test.
        assertTrue(run.runUntil { tabs.tabCount == 2 })
        assertEquals(setOf("Hip-Hop", "Electronic"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() }.toSet())
        assertEquals(R.id.mainGames, run.activity.findViewById<BottomNavigationView>(R.id.mainTabBar).selectedItemId)
        assertTrue(shownTab(run) is DashboardFragment)
        // Searches the whole window for a titleView reading Trap Starter, a pack from the
        // catalogue that ContentServer serves.
        assertTrue(run.runUntil { texts(run.activity.window.decorView, R.id.titleView).contains("Trap Starter") })
    }

    @Test
    fun failedLoadWithoutCacheShowsErrorAndRetryLoadsOnceServerAnswers() {
        onboardingShown()
        // No server is running yet, so the load during the splash fails, and with no cached
        // catalogue the retry button appears.
        val run = AppRun().launch()
        val message = run.activity.findViewById<TextView>(R.id.tvSplashErrorMessage)
        val retry = run.activity.findViewById<View>(R.id.btnSplashRetry)

        assertTrue(run.runUntil { retry.visibility == View.VISIBLE })
        assertEquals(app.getString(R.string.error_dialog_check_internet_connection), message.text.toString())
        assertTrue(run.activity is SplashActivity)

        server = ContentServer().start(port)
        // The message must be hidden as soon as performClick returns, before any looper run.
        retry.performClick()
        assertEquals(View.GONE, message.visibility)
        assertTrue(run.runUntil { run.activity is MainActivity })
    }

    @Test
    fun firstStartWithOnboardingOpensThePaywallOnce() {
        server = ContentServer().start(port)
        // opens refuses PremiumActivity, so the paywall intent stays in otherIntents and the
        // splash stays on top.
        val run = AppRun { it.component?.className != PremiumActivity::class.java.name }.launch()

        // The longer quiet time gives the splash a chance to open the paywall a second time;
        // exactly one such intent must result.
        run.settle(quietMs = 3000)

        val paywalls = run.otherIntents.filter { it.component?.className == PremiumActivity::class.java.name }
        assertEquals(1, paywalls.size)
        assertEquals(PurchaseSource.ONBOARDING, paywalls[0].getSerializableExtra("purchases_source"))
        assertTrue(run.activity is SplashActivity)
    }

    @Test
    fun tabSwitchesLogTheirScreensAndTheOpenTabSurvivesRecreation() {
        val run = startMain()

        selectTab(run, R.id.mainMore)
        assertTrue(shownTab(run) is MoreFragment)
        selectTab(run, R.id.mainMoreApps)
        assertTrue(shownTab(run) is MoreAppsFragment)
        selectTab(run, R.id.mainGames)
        assertTrue(shownTab(run) is DashboardFragment)

        // Each switch logs the new screen with the one left as from. Games to More to More apps to
        // Games therefore gives each of these three lines once.
        assertEquals(1, logged("more_screen").count { it.contains("from=games_screen") })
        assertEquals(1, logged("apps_screen").count { it.contains("from=more_screen") })
        assertEquals(1, logged("games_screen").count { it.contains("from=apps_screen") })

        selectTab(run, R.id.mainMore)
        // Recreated with More selected, the restored activity must show More again and not the
        // default Games tab.
        run.recreate()
        run.runUntil(500) { false }
        assertTrue(shownTab(run) is MoreFragment)
        selectTab(run, R.id.mainGames)
        assertTrue(shownTab(run) is DashboardFragment)
        // Two games_screen lines in all, from the switch back from More apps and this one. Showing
        // Games at start or after recreation must therefore log none.
        assertEquals(2, logged("games_screen").size)
    }

    private fun exitDialog(main: Activity): AlertDialog {
        // Back on MainActivity shows the exit dialog. The idle lets the dialog appear before the
        // latest dialog is read.
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Each button on the same MainActivity: the ones that close it leave it in place here. */
    @Test
    fun backShowsExitDialogWithTheFeatureTextsAndEachButtonWorks() {
        val run = startMain()
        val main = run.activity
        browserInstalled()
        // Clicks, runs posted work, and returns the next intent the activity started, or null. It
        // reads the activity's shadow directly, so AppRun builds no activity for it.
        fun click(view: View): Intent? {
            view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(main).nextStartedActivity
        }

        val dialog = exitDialog(main)
        assertTrue(dialog.isShowing)
        // The feature image loads asynchronously, so the test polls until the ImageView has a
        // drawable.
        assertTrue(run.runUntil { dialog.findViewById<ImageView>(R.id.exitDialogImageView)!!.drawable != null })
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        assertEquals("More apps", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
        // Only the text up to the first comma is compared, so the impression's further parameters
        // are not checked.
        assertEquals(listOf("exit_impression {app_name=GUITAR_FREE"), logged("exit_impression").map { it.substringBefore(",") })

        // Stay starts nothing and leaves MainActivity open.
        assertEquals(null, click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)))
        assertFalse(main.isFinishing)
        assertEquals(1, logged("exit_no").size)

        // Each button is tried on a newly opened dialog. The banner opens the store page with a
        // referrer and finishes MainActivity, while the test keeps using the same activity object.
        val store = click(exitDialog(main).findViewById(R.id.exitDialogImageView)!!)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.dradario.guitar&referrer=utm_source%3Dguitar_exit_popup", store.dataString)
        assertTrue(main.isFinishing)
        assertEquals(1, logged("exit_banner_click").size)

        // More apps opens the developer page that Market.GOOGLE_PLAY gives.
        assertEquals(Market.GOOGLE_PLAY.developerUrl, click(exitDialog(main).getButton(DialogInterface.BUTTON_NEUTRAL))!!.dataString)
        assertEquals(1, logged("exit_moreapps_click").size)

        // Exit starts no activity and logs exit_yes once.
        assertEquals(null, click(exitDialog(main).getButton(DialogInterface.BUTTON_POSITIVE)))
        assertEquals(1, logged("exit_yes").size)
    }

    @Test
    fun moreTabButtonsOpenTheirPages() {
        val run = startMain()
        browserInstalled()
        selectTab(run, R.id.mainMore)
        val tab = shownTab(run).view!!
        fun tap(id: Int): Intent? {
            // Cleared so the returned intent belongs to this tap. The wait lasts at most 2 s, and
            // null comes back when no intent arrives.
            run.otherIntents.clear()
            tab.findViewById<View>(id).performClick()
            run.runUntil(2000) { run.otherIntents.isNotEmpty() }
            return run.otherIntents.lastOrNull()
        }

        // Restore starts no activity, so tap waits out its 2 s, and the result is checked through
        // the toast instead.
        tap(R.id.tvMoreRestore)
        assertTrue(run.runUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.more_purchases_restored) })
        assertEquals("https://content.example/policy.html", tap(R.id.tvMoreSubscriptions)!!.dataString)
        assertEquals("http://company.example/privacy-policy/", tap(R.id.tvMorePolicy)!!.dataString)
        assertEquals("http://company.example/terms-of-service/", tap(R.id.tvMoreTerms)!!.dataString)
        val mail = tap(R.id.tvMoreContactUs)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("support@company.example", mail.data!!.schemeSpecificPart)
        // The mail body carries the premium state, which is false for this free user.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Premium: false"))
    }

    @Test
    fun moreAppsTabShowsTheFeatureCardsAfterTheSpinner() {
        val run = startMain()
        selectTab(run, R.id.mainMoreApps)
        val tab = shownTab(run) as MoreAppsFragment

        // A function rather than a value, so each call reads the titles that are inflated at that
        // moment.
        val titles = { texts(tab.view!!, com.dradario.moreapps.android.R.id.tvAppTitle) }
        assertTrue(run.runUntil { titles().isNotEmpty() })
        // Once cards are shown, the progress fragment must be gone.
        assertEquals(null, tab.childFragmentManager.findFragmentByTag("progressFragment"))
        assertTrue(titles().toSet().containsAll(listOf("Real Drums", "Real Guitar")))
    }

    @Test
    fun moreAppsCentredCardPlaysItsSoundAndLogsItsImpression() {
        val run = startMain()
        selectTab(run, R.id.mainMoreApps)
        val tab = shownTab(run) as MoreAppsFragment
        assertTrue(run.runUntil { tab.childFragmentManager.findFragmentByTag("moreAppsFragment")?.view != null })
        val cards = tab.childFragmentManager.findFragmentByTag("moreAppsFragment")!!
        val rv = cards.view!!.findViewById<RecyclerView>(com.dradario.moreapps.android.R.id.rvApps)
        val indicator = cards.view!!.findViewById<CycledViewIndicator>(com.dradario.moreapps.android.R.id.circleIndicator)
        // the player of the library's own presenter, and its pool once the cards are shown
        val presenter = ViewModelProviders.of(cards).get(MoreAppsViewModel::class.java).presenter!!
        // Reflection on private fields reaches the SoundPool the presenter plays through.
        // playedSounds in its Robolectric shadow records each play.
        val player = presenter.javaClass.getDeclaredField("player").apply { isAccessible = true }.get(presenter) as SoundPlayer
        val pool = SoundPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(player) as SoundPool
        val played = ShadowSoundPool::class.java.getDeclaredField("playedSounds").apply { isAccessible = true }
                .get(shadowOf(pool)) as List<*>
        assertTrue(played.isEmpty())

        // the user swipes to the next card (the feature's cards: drums, guitar, tuner)
        val lm = rv.layoutManager as LinearLayoutManager
        // The card after the middle of the completely visible range. For first 3 and last 3 the
        // middle is 3, so next is 4.
        val next = (lm.findFirstCompletelyVisibleItemPosition() + lm.findLastCompletelyVisibleItemPosition()) / 2 + 1
        rv.smoothScrollToPosition(next)
        var frames = 0
        // The indicator wraps over three cards, so next % 3 is the card index; with next 4 that is
        // 1. Each 16 ms idle is one frame of the scroll, up to 500 frames.
        while (indicator.currentPosition != next % 3 && frames++ < 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }

        // Centring the new card plays exactly one sound.
        assertEquals(1, played.size)
        // The names follow the card order, so next 4 gives index 1, guitar.
        val name = listOf("drums", "guitar", "tuner")[next % 3]
        assertTrue(logged("more_apps_impression").last().contains("appname=$name"))
    }

    /** The shipped subscription_promo (custom action on the third session) opens the paywall. */
    @Test
    fun subscriptionPromoOfTheConfigOpensThePaywall() {
        val run = startMain()
        val counters = PreferencesCounterFactory(app)
        val onSession = PromoEvent.createEvent(PromoConstants.DefaultEvents.OnSession)
        // Waits until the app has counted the current session, then sets the count to 2, the value
        // the shipped promo is expected to act on when the event arrives.
        assertTrue(run.runUntil { onSession.getCounter(counters).get() > 0 })
        onSession.getCounter(counters).set(2)

        (app as KodeinAware).kodein.direct.instance<ConfigHelper>().onEvent(onSession)

        assertTrue(run.runUntil { run.activity is PremiumActivity })
        // The paywall must be opened with the ON_LAUNCH source and the promo's name.
        assertEquals(PurchaseSource.ON_LAUNCH, run.activity.intent.getSerializableExtra("purchases_source"))
        assertEquals("subscription_promo", run.activity.intent.getStringExtra("purchases_promo"))
    }
}

