/*
 * Exercises the Games tab of MainActivity against the catalogue served by ContentServer: the
 * category tabs, the pack rows in each page's RecyclerView, the lock icons, the audio preview and
 * the pager banner. Each test starts the server, then openGamesTab runs the splash and builds
 * MainActivity. rows waits until the dashboard fragment's child pages exist and the requested page
 * has drawn rows, then maps each row by its title text. ShadowMediaPlayer is given media info for
 * every data source so that preview playback can start without real audio.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.MainActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp.waitUntil
import com.dradario.inapplibrary.google.billing.IabHelper
import com.dradario.pagerbanner.PagerBannerView
import com.dradario.stubs.server.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The Games tab of MainActivity over the stand-in catalogue and the bundled config. */
@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {

    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
        // Every data source is reported as 500 ms long with no preparation delay, so any preview
        // URL prepares and plays under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    private fun openGamesTab(): MainActivity {
        ScreensTestApp.splash(RuntimeEnvironment.getApplication())
        // setup() takes the activity through create, start and resume; the dashboard fragment and
        // its pages are awaited later, in rows.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The rows of the page of one category, by title, once the list is drawn. */
    private fun rows(activity: MainActivity, page: Int): Map<String, View> {
        val pages = activity.supportFragmentManager.findFragmentByTag("dashboard")!!.childFragmentManager
        // Waits for the page to exist and for its list to have children. The first test assumes
        // this page index matches the tab index when it looks up titles by position.
        waitUntil { pages.fragments.size > page && (pages.fragments[page].view as RecyclerView).childCount > 0 }
        val list = pages.fragments[page].view as RecyclerView
        // Only rows attached as children of the list are seen, so rows scrolled off screen are
        // missing. associateBy keeps the last row when two rows share a title.
        return (0 until list.childCount).map { list.getChildAt(it) }
                .associateBy { it.findViewById<TextView>(R.id.titleView).text.toString() }
    }

    /** The lock icon's resource, or null when the image was cleared. */
    private fun lockIcon(row: View): Int? {
        val icon = row.findViewById<ImageView>(R.id.ivItemPackLeftStar).drawable
        // A cleared image can leave either no drawable or a BitmapDrawable with no bitmap, and
        // both count as no lock. Otherwise the shadow reports which resource the drawable was
        // created from.
        return if (icon == null || (icon is BitmapDrawable && icon.bitmap == null)) null else shadowOf(icon).createdFromResId
    }

    @Test
    fun categoryTabsAndPackRowsAsTheCatalogueSays() {
        val activity = openGamesTab()

        val tabs = activity.findViewById<TabLayout>(R.id.tlDashboard)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        // Compared as sets so the assertion does not depend on tab order.
        assertEquals(setOf("Hip-Hop", "Electronic"), titles.toSet())
        val hipHop = rows(activity, titles.indexOf("Hip-Hop"))
        val electronic = rows(activity, titles.indexOf("Electronic"))
        assertEquals(setOf("Trap Starter", "Lo-Fi Nights"), hipHop.keys)
        assertEquals(setOf("House Party", "Disco Friends"), electronic.keys)

        val trap = hipHop.getValue("Trap Starter")
        assertEquals("Trap", trap.findViewById<TextView>(R.id.tvItemPackDifficulty).text.toString())
        assertEquals("0/9", trap.findViewById<TextView>(R.id.tvItemPackPrice).text.toString())
        assertEquals(R.drawable.ic_star_stroked, shadowOf(trap.findViewById<ImageView>(R.id.ivItemPackStar).drawable).createdFromResId)
        // The four rows cover the lock cases: no icon for Trap Starter and Disco Friends, the
        // rewarded icon for Lo-Fi Nights and the premium icon for House Party.
        assertNull(lockIcon(trap))
        assertEquals(R.drawable.ic_item_pack_rewarded, lockIcon(hipHop.getValue("Lo-Fi Nights")))
        assertEquals(R.drawable.ic_item_pack_premium, lockIcon(electronic.getValue("House Party")))
        assertNull(lockIcon(electronic.getValue("Disco Friends")))
    }

    @Test
    fun premiumUserSeesEveryPackUnlocked() {
        // The owned SKU is added before the activity is built, so the store already reports the
        // purchase when the dashboard loads.
        IabHelper.ownedSkus.add("premium_subscription_monthly")
        val activity = openGamesTab()

        // Map addition merges the two pages by title; four entries means no title repeats across
        // the pages.
        val all = rows(activity, 0) + rows(activity, 1)

        assertEquals(4, all.size)
        all.values.forEach { assertNull(lockIcon(it)) }
    }

    @Test
    fun previewPlaysAndStopsAndAPlayErrorShowsAToast() {
        val activity = openGamesTab()
        activity.findViewById<TabLayout>(R.id.tlDashboard).getTabAt(1)!!.select()
        val row = rows(activity, 1).values.first()
        val background = row.findViewById<View>(R.id.ivItemPackPreviewBackground)

        row.findViewById<View>(R.id.ibItemPackPreviewButton).performClick()
        // The preview background becomes visible while the preview plays and becomes invisible
        // again after the second click stops it.
        waitUntil { background.visibility == View.VISIBLE }
        row.findViewById<View>(R.id.ibItemPackPreviewButton).performClick()
        waitUntil { background.visibility == View.INVISIBLE }

        // With the server stopped, a preview started on another row cannot load its audio, and the
        // app reports this through a toast with the connection-error string.
        server.stop()
        rows(activity, 0).values.last().findViewById<View>(R.id.ibItemPackPreviewButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_dialog_check_internet_connection), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pagerBannerShownOnceAndItsTapOpensThePageAction() {
        val activity = openGamesTab()
        val appBar = activity.findViewById<AppBarLayout>(R.id.ablDashboard)
        waitUntil { appBar.getChildAt(0) is PagerBannerView }
        val action = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dradario.guitar"))
        // Registers a resolver for the market intent before the tap, so the package manager
        // reports an activity that can handle it.
        shadowOf(activity.packageManager).addResolveInfoForIntent(action, android.content.pm.ResolveInfo())

        val banner = appBar.getChildAt(0) as PagerBannerView
        waitUntil { banner.recyclerView.childCount > 0 }
        banner.recyclerView.getChildAt(0).performClick()

        // Counts every child of the app bar to confirm the banner was added only once.
        assertEquals(1, (0 until appBar.childCount).count { appBar.getChildAt(it) is PagerBannerView })
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The started activity is read from the application shadow and compared by its data URI
        // only.
        assertEquals(action.data, opened.data)
    }
}
