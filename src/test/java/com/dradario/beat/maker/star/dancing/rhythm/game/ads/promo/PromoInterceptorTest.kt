package com.dradario.beat.maker.star.dancing.rhythm.game.ads.promo

import android.app.Application
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import com.dradario.ads2.Advt
import com.dradario.ads2.AdvtListener
import com.dradario.ads2.AdvtManager
import com.dradario.ads2.AdvtType
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsEventDispatcher
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.DisableFreeUserPromosUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag.Flag
import com.dradario.custompromos.ConfigManager
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.PromoEvent
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.mopub.ads.MoPubInterstitialAd
import com.dradario.promo.interceptors.CompositeInterceptor
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The bundled config's Interstitial promo (every second "result_continue") shown as a network
 * interstitial by the interceptor PromoManager installs, and blocked once premium is bought.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PromoInterceptorTest {

    private lateinit var helper: ConfigHelper
    private lateinit var interstitial: MoPubInterstitialAd
    private val shown = mutableListOf<Advt<*>>()
    private val dispatcher = AdsEventDispatcher().apply {
        listeners[Advt::class.java] = object : AdvtListener() {
            override fun onAdOpened(advt: Advt<*>) {
                shown += advt
            }
        }
    }
    private val waitingForPromo = BehaviorSubject.createDefault(false)

    @Before
    fun start() {
        resetSingleton()
        helper = ConfigHelper.instance(ConfigManager.create(RuntimeEnvironment.getApplication()).customUrl("http://127.0.0.1:1/config"))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var initialized = false
        helper.initializeObservable.subscribe { initialized = it }
        waitUntil { initialized }

        interstitial = MoPubInterstitialAd(activity, AdvtType.INTERSTITIAL_STATIC).apply { initInterstitial("static") }
        val manager = AdvtManager().apply {
            addAdvt2(interstitial)
            enable(AdvtType.INTERSTITIAL_STATIC)
            setListener(dispatcher)
        }
        helper.setAdapter(PromoConstants.PromoType.Interstitial, PromoInterceptor(
                { manager }, { activity }, waitingForPromo, dispatcher,
                object : Flag { override val isEnabled = true }))
    }

    @After
    fun resetSingleton() {
        ConfigHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun interstitialShownOnThePromoEvent() {
        helper.onEvent(PromoEvent.fromString("result_continue"))
        helper.onEvent(PromoEvent.fromString("result_continue"))

        waitUntil { shown.isNotEmpty() }
        assertEquals(listOf<Advt<*>>(interstitial), shown)
        // Closed by the stand-in: the wait is over and the listener of this impression is gone.
        waitUntil { waitingForPromo.value == false && dispatcher.listeners.size == 1 }
    }

    @Test
    fun noInterstitialOncePremiumDisablesFreeUserPromos() {
        DisableFreeUserPromosUseCase(helper, CompositeInterceptor(listOf())).disableFreePromos(Unit)

        helper.onEvent(PromoEvent.fromString("result_continue"))
        helper.onEvent(PromoEvent.fromString("result_continue"))

        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(emptyList<Advt<*>>(), shown)
        assertFalse(waitingForPromo.value!!)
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
