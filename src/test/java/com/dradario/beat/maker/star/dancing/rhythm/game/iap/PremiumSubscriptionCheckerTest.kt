/*
 * Checks the premium answer given by the app's graph. premiumWhenStoreAnswered builds an Activity,
 * waits until PurchaseManager's purchaserSubject has a value, then subscribes to
 * PremiumSubscriptionChecker and returns its first answer. Whether premium_subscription_monthly
 * was added to IabHelper.ownedSkus before that call decides the result.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import android.app.Activity
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp.waitUntil
import com.dradario.inapplibrary.google.billing.IabHelper
import com.dradario.stubs.server.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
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
 * Premium as the app's graph answers it: the store's owned SKUs against the shipped "inapps"
 * feature, where premium_subscription_monthly is of type "premiumpack".
 */
@RunWith(RobolectricTestRunner::class)
class PremiumSubscriptionCheckerTest {

    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        server = ScreensTestApp.startServer()
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    @Test
    fun unpaidStoreIsNotPremium() {
        assertEquals(false, premiumWhenStoreAnswered())
    }

    @Test
    fun ownedPremiumpackSkuIsPremium() {
        // The SKU must be added before premiumWhenStoreAnswered builds the activity and the store
        // is queried.
        IabHelper.ownedSkus.add("premium_subscription_monthly")
        assertEquals(true, premiumWhenStoreAnswered())
    }

    private fun premiumWhenStoreAnswered(): Boolean? {
        val kodein = (RuntimeEnvironment.getApplication() as KodeinAware).kodein
        val manager = kodein.direct.instance<PurchaseManager>()
        // The activity is built before the wait, since the test relies on an activity starting for
        // purchaserSubject to receive a value.
        Robolectric.buildActivity(Activity::class.java).setup()
        waitUntil { manager.purchaserSubject.hasValue() }

        // Null until the checker emits, so the wait below can tell "no answer yet" apart from
        // false.
        var premium: Boolean? = null
        kodein.direct.instance<PremiumSubscriptionChecker>().isPremiumSubscribed(Unit).subscribe { premium = it }
        waitUntil { premium != null }
        return premium
    }
}
