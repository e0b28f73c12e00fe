package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionChecker
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseManager
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.purchasesModule
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag.Flag
import com.dradario.custompromos.ConfigManager
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.inapplibrary.google.billing.IabHelper
import com.dradario.promo.interceptors.CompositeInterceptor
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A premium user gets the stub unlocker (every pack open, no ad); a free user gets the ads, until a
 * paid purchase resets the unlocker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsUnlockerImplTest {

    private val pack = Pack(samplepack = "house_1", adsLock = LockType.LOCKED)

    @Before
    @After
    fun reset() {
        ConfigHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        IabHelper.ownedSkus.clear()
    }

    @Test
    fun premiumUserGetsTheStubUnlocker() {
        IabHelper.ownedSkus.add("premium_subscription_monthly")
        val unlocker = initializedUnlocker()

        assertTrue(unlocker.showRewardedAd(pack))
    }

    @Test
    fun freeUserGetsAdsUntilThePurchaseResetsThem() {
        val unlocker = initializedUnlocker()
        assertFalse(unlocker.showRewardedAd(pack))

        unlocker.reset()

        assertTrue(unlocker.showRewardedAd(pack))
    }

    private fun initializedUnlocker(): AdsUnlocker {
        val app = RuntimeEnvironment.getApplication()
        val helper = ConfigHelper.instance(ConfigManager.create(app).customUrl("http://127.0.0.1:1/config"))
        val kodein = Kodein {
            import(purchasesModule)
            bind<Application>() with instance(app)
            bind<ConfigHelper>() with instance(helper)
            bind<CompositeInterceptor>() with instance(CompositeInterceptor(listOf()))
        }
        val manager = kodein.direct.instance<PurchaseManager>()
        Robolectric.buildActivity(Activity::class.java).setup()
        waitUntil { manager.purchaserSubject.hasValue() }

        val unlocker = AdsUnlockerImpl(kodein.direct.instance<PremiumSubscriptionChecker>(), app, kodein,
                object : Flag { override val isEnabled = true })
        var initialized = false
        unlocker.observeInitialized().subscribe { _ -> initialized = true }
        waitUntil { initialized }
        return unlocker
    }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("condition never met")
    }
}
