/*
 * Checks which AdsUnlocker the app's Kodein container gives to a premium user and to a free user.
 * Each test starts ContentServer with cleared IabHelper state. It sets up an activity and waits
 * until PurchaseManager has finished the premium check. Only then does it ask for the unlocker and
 * wait for its initialized signal. showRewardedAd returning true is read as the pack being open
 * without an ad.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import android.app.Activity
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp.waitUntil
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseManager
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.inapplibrary.google.billing.IabHelper
import com.dradario.stubs.server.ContentServer
import org.junit.After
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

/**
 * The app's ads unlocker: a premium user gets the stub unlocker (every pack open, no ad); a free
 * user gets the ads, until a paid purchase resets the unlocker.
 */
@RunWith(RobolectricTestRunner::class)
class AdsUnlockerImplTest {

    /**
     * A pack locked behind ads, so a free user's unlocker does not open it straight away.
     */
    private val pack = Pack(samplepack = "house_1", adsLock = LockType.LOCKED)
    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    @Test
    fun premiumUserGetsTheStubUnlocker() {
        // Owning the monthly subscription SKU before the purchase check makes this user premium.
        IabHelper.ownedSkus.add("premium_subscription_monthly")
        val unlocker = initializedUnlocker()

        assertTrue(unlocker.showRewardedAd(pack))
    }

    @Test
    fun freeUserGetsAdsUntilThePurchaseResetsThem() {
        val unlocker = initializedUnlocker()
        assertFalse(unlocker.showRewardedAd(pack))

        // The reset that follows a paid purchase must open the same pack.
        unlocker.reset()

        assertTrue(unlocker.showRewardedAd(pack))
    }

    private fun initializedUnlocker(): AdsUnlocker {
        val kodein = (RuntimeEnvironment.getApplication() as KodeinAware).kodein
        val manager = kodein.direct.instance<PurchaseManager>()
        // PurchaseManager starts its check once an activity exists. purchaserSubject holding a
        // value marks the check as finished.
        Robolectric.buildActivity(Activity::class.java).setup()
        waitUntil { manager.purchaserSubject.hasValue() }

        val unlocker = kodein.direct.instance<AdsUnlocker>()
        var initialized = false
        // The subscription stays open, and the first emission marks the unlocker as ready.
        unlocker.observeInitialized().subscribe { _ -> initialized = true }
        waitUntil { initialized }
        return unlocker
    }
}
