/*
 * Robolectric tests of ContentUnlocker with a MoPub rewarded source. A successful rewarded video
 * unlocks a pack for about a day, while a no-fill load or a missing network leaves it locked and
 * shows a dialog with the matching message. setUp builds the unlocker with a ready ShowState, a
 * loading overlay and a 10-second timeout. unlock runs unlockItem and drains the main looper so
 * the flow ends before the assertions.
 */
package com.dradario.ads3

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import com.dradario.ads.mopub.MopubRewardedSource
import com.dradario.ads2.AdvtManager
import com.dradario.ads3.api.UnlockTask
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.mopub.ads.MoPubRewardedVideoAd
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideos
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
// Instrumented so that the unlock store's clock is Robolectric's
@Config(application = Application::class, instrumentedPackages = ["com.dradario.ads3"])
class ContentUnlockerTest {

    private lateinit var activity: Activity
    private lateinit var unlocker: ContentUnlocker
    private val pack = Pack(samplepack = "house_1")
    /**
     * Stays null until a task callback fires, so a missing callback fails the equality assertions.
     */
    private var result: Boolean? = null

    private val task = object : UnlockTask() {
        override fun onSuccess() { result = true }
        override fun onFailure() { result = false }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // As the app's AdsModule builds it for an Activity
        val manager = AdvtManager().apply {
            addAdvt(MoPubRewardedVideoAd(activity).apply { setAdUnitId(activity.getString(R.string.mopub_rewarded_id)) })
        }
        val showState = ShowState().apply { ready = true }
        val builder = ContentUnlocker.UnlockerBuilder(activity, MopubRewardedSource(activity, manager), showState)
        builder.adView = LoadingOverlay(activity)
        builder.timeoutSeconds = 10f
        unlocker = builder.build()
    }

    @After
    fun tearDown() {
        // loadError is static on MoPubRewardedVideos. Clearing it keeps a NO_FILL from one test
        // out of the next.
        MoPubRewardedVideos.loadError = null
    }

    private fun unlock() {
        unlocker.unlockItem(pack, task)
        // idle runs only main-looper work already due. The unlock flow must therefore finish
        // without the clock moving, and the 10-second timeout never elapses.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogMessage(): CharSequence =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text

    @Test
    fun rewardedVideoUnlocksThePackForOneDay() {
        assertFalse(unlocker.isItemUnlocked(pack))

        unlock()

        assertEquals(true, result)
        assertTrue(unlocker.isItemUnlocked(pack))
        ShadowSystemClock.advanceBy(Duration.ofHours(23))
        assertTrue(unlocker.isItemUnlocked(pack))
        // 23 hours plus 1 hour and 1 second puts the clock one second past a day. The unlock
        // therefore ends after 23 hours and by 24 hours and 1 second.
        ShadowSystemClock.advanceBy(Duration.ofHours(1).plusSeconds(1))
        assertFalse(unlocker.isItemUnlocked(pack))
    }

    @Test
    fun noFillEndsLockedWithAdNotAvailable() {
        // Set before unlock, so the rewarded load fails with no fill.
        MoPubRewardedVideos.loadError = MoPubErrorCode.NO_FILL

        unlock()

        assertEquals(false, result)
        assertFalse(unlocker.isItemUnlocked(pack))
        assertEquals(activity.getString(R.string.ad_is_not_available), dialogMessage())
    }

    @Test
    fun noNetworkEndsLockedWithCheckConnection() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)

        unlock()

        assertEquals(false, result)
        assertFalse(unlocker.isItemUnlocked(pack))
        assertEquals(activity.getString(R.string.check_connection), dialogMessage())
    }
}
