/*
 * The paywall opened from a premium pack shows its price and policy and hides its close button
 * until a wait has passed. Purchases run through IabHelper's static switches. openPaywall starts
 * PremiumActivity from a plain host with a Named("house3") target, builds it from the recorded
 * intent and waits until the price is filled. The purchase check buys first unpaid and then paid,
 * following the buy button's enabled states, the activity closing and the ads unlocker.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp.waitUntil
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsUnlocker
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseSource
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.inapplibrary.google.billing.IabHelper
import com.dradario.stubs.server.ContentServer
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The paywall opened from a premium pack, with the bundled premium_subscription feature. */
@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {

    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
        ScreensTestApp.splash(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    private fun openPaywall(): PremiumActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PremiumActivity.start(host, PurchaseSource.PRESETS_LIST, PremiumActivity.Companion.Named("house3"))
        val intent: Intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(PremiumActivity::class.java, intent).setup().get()
        // The price text is empty until the feature's data arrives, so every check waits for it.
        waitUntil { activity.findViewById<TextView>(R.id.tvPremiumPrice).text.isNotEmpty() }
        return activity
    }

    @Test
    fun priceAndPolicyFromTheFeatureAndCloseAfterItsTimeout() {
        val activity = openPaywall()

        // The price is formatted into the premium_price string.
        assertEquals(activity.getString(R.string.premium_price, "$4.99"), activity.findViewById<TextView>(R.id.tvPremiumPrice).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvPremiumPolicy).text.isNotEmpty())
        val close = activity.findViewById<View>(R.id.ibPremiumClose)
        // Right after the price appears the close button is still hidden; the wait below shows it
        // later.
        assertTrue(close.visibility != View.VISIBLE)
        waitUntil { close.visibility == View.VISIBLE }
    }

    @Test
    fun unpaidPurchaseKeepsTheScreenThenAPaidOneClosesItAndTurnsAdsOff() {
        val activity = openPaywall()
        // The test observer records every buyEnabled value from here on.
        val buyEnabled = (activity as KodeinAware).kodein.direct.instance<PremiumView>().buyEnabled.test()
        val buy = activity.findViewById<View>(R.id.btnPremiumBuy)
        val unlocker = (RuntimeEnvironment.getApplication() as KodeinAware).kodein.direct.instance<AdsUnlocker>()
        val lockedPack = Pack(samplepack = "lofi2", adsLock = LockType.LOCKED)
        // Before a paid purchase the unlocker returns false for this locked pack.
        assertFalse(unlocker.showRewardedAd(lockedPack))

        buy.performClick()
        // Enabled, disabled during the purchase, then enabled again after the unpaid one, with the
        // screen left open.
        waitUntil { buyEnabled.values() == listOf(true, false, true) && buy.isEnabled }
        assertFalse(activity.isFinishing)

        // IabHelper's static switch makes the next purchase paid.
        IabHelper.purchasesPaid = true
        buy.performClick()

        waitUntil { activity.isFinishing }
        // After the paid purchase the same pack passes the unlocker, and the monthly subscription
        // is owned.
        assertTrue(unlocker.showRewardedAd(lockedPack))
        assertTrue(IabHelper.ownedSkus.contains("premium_subscription_monthly"))
    }
}
