package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.dradario.custompromos.ConfigManager
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.inapplibrary.google.billing.IabHelper
import org.junit.After
import org.junit.Assert.assertEquals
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
 * Premium as purchasesModule answers it: the store's owned SKUs against the bundled "inapps"
 * feature, where premium_subscription_monthly is of type "premiumpack".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PremiumSubscriptionCheckerTest {

    @Before
    @After
    fun reset() {
        ConfigHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        IabHelper.ownedSkus.clear()
    }

    @Test
    fun unpaidStoreIsNotPremium() {
        assertEquals(false, premiumWhenStoreAnswered())
    }

    @Test
    fun ownedPremiumpackSkuIsPremium() {
        IabHelper.ownedSkus.add("premium_subscription_monthly")
        assertEquals(true, premiumWhenStoreAnswered())
    }

    private fun premiumWhenStoreAnswered(): Boolean? {
        val app = RuntimeEnvironment.getApplication()
        val helper = ConfigHelper.instance(ConfigManager.create(app).customUrl("http://127.0.0.1:1/config"))
        val kodein = Kodein {
            import(purchasesModule)
            bind<Application>() with instance(app)
            bind<ConfigHelper>() with instance(helper)
        }
        val manager = kodein.direct.instance<PurchaseManager>()
        val checker = kodein.direct.instance<PremiumSubscriptionChecker>()
        Robolectric.buildActivity(Activity::class.java).setup()
        waitUntil { manager.purchaserSubject.hasValue() }

        var premium: Boolean? = null
        checker.isPremiumSubscribed(Unit).subscribe { premium = it }
        waitUntil { premium != null }
        return premium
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
