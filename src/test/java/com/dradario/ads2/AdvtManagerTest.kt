/*
 * Robolectric tests of AdvtManager with one static MoPub interstitial on a real Activity. One test
 * checks that, offline, a show reports two load failures at once and then a single retry only
 * after time passes. The other checks that the SDK's click callback reaches the manager's
 * listener.
 */
package com.dradario.ads2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.dradario.mopub.ads.MoPubInterstitialAd
import com.mopub.mobileads.MoPubInterstitial
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdvtManagerTest {

    @Test
    fun failedInterstitialLoadIsRetriedLaterNotAtOnceWithoutEnd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline, so every load attempt fails.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        var failures = 0
        val manager = AdvtManager().apply {
            addAdvt(MoPubInterstitialAd(activity, AdvtType.INTERSTITIAL_STATIC).apply { initInterstitial("static") })
            setListener(object : AdvtListener() {
                override fun onAdFailedToLoad(advt: Advt<*>, error: AdvtError) {
                    failures++
                }
            })
        }

        manager.show(AdvtType.INTERSTITIAL_STATIC, Advt.Extras())

        // Both failures are counted before the main looper's clock is advanced at all.
        assertEquals(2, failures)
        // Advancing the main looper 15 seconds runs the delayed work due in that span. Exactly one
        // more failure shows the retry waits and is not repeated at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(3, failures)
    }

    @Test
    fun adClickReachesTheListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = MoPubInterstitialAd(activity, AdvtType.INTERSTITIAL_STATIC).apply { initInterstitial("static") }
        val clicked = mutableListOf<Advt<*>>()
        val manager = AdvtManager().apply {
            addAdvt(ad)
            setListener(object : AdvtListener() {
                override fun onAdClicked(advt: Advt<*>) {
                    clicked += advt
                }
            })
        }
        manager.show(AdvtType.INTERSTITIAL_STATIC, Advt.Extras())

        // as the SDK reports a tap on the shown interstitial
        ad.onInterstitialClicked(MoPubInterstitial(activity, "static"))

        // Comparing whole lists checks that the click arrived exactly once and carried that ad.
        assertEquals(listOf<Advt<*>>(ad), clicked)
    }
}
