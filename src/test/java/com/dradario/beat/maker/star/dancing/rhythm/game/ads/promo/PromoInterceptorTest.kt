/*
 * Drives the free user's promo flow under Robolectric. Setup starts the content server, runs the
 * splash, builds MainActivity and waits until ConfigHelper reports it is initialized. It then
 * reads the PromoManager behind AdsUnlocker by reflection, taking its event dispatcher and its
 * waitingForPromo subject, and registers a listener on the dispatcher that records every opened
 * Advt. The expected interstitial is read by reflection from AdvtManager's currentAdvt for the
 * static interstitial type. Each test sends "result_continue" events to ConfigHelper and then
 * checks what was shown and the final waitingForPromo value, so setup must finish before any event
 * is sent.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads.promo

import android.os.Looper
import com.dradario.ads2.Advt
import com.dradario.ads2.AdvtListener
import com.dradario.ads2.AdvtManager
import com.dradario.ads2.AdvtType
import com.dradario.beat.maker.star.dancing.rhythm.game.MainActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp
import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp.waitUntil
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsEventDispatcher
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsUnlocker
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.DisableFreeUserPromosUseCase
import com.dradario.custompromos.PromoEvent
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.stubs.server.ContentServer
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.kodein.di.generic.on
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The shipped config's Interstitial promo (every second "result_continue") shown as the main
 * screen's network interstitial by the interceptor the app's PromoManager installs, and blocked
 * once premium is bought.
 */
@RunWith(RobolectricTestRunner::class)
class PromoInterceptorTest {

    private lateinit var server: ContentServer
    private lateinit var helper: ConfigHelper
    private lateinit var interstitial: Advt<*>
    private lateinit var dispatcher: AdsEventDispatcher
    private lateinit var waitingForPromo: BehaviorSubject<*>
    /**
     * Every Advt opened during a test, in order. It stays empty when no promo fires, which the
     * premium test asserts.
     */
    private val shown = mutableListOf<Advt<*>>()

    /**
     * Reads a private field by name through reflection. Only the receiver's own class is searched,
     * so a field declared in a superclass is not found and getDeclaredField throws
     * NoSuchFieldException.
     */
    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Before
    fun start() {
        server = ScreensTestApp.startServer()
        val app = RuntimeEnvironment.getApplication()
        ScreensTestApp.splash(app)
        // MainActivity lets the promo events flow, and the free user's PromoManager gives it its ads.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val kodein = (app as KodeinAware).kodein
        helper = kodein.direct.instance()
        var initialized = false
        // Keeps the latest flag the helper emits; the waitUntil below holds the test until it
        // turns true, so no event is sent to an uninitialized helper.
        helper.initializeObservable.subscribe { initialized = it }
        waitUntil { initialized }

        // The AdsUnlocker from the graph holds its implementation in adsUnlockerImpl. The test
        // treats that object as the PromoManager and reads its private eventDispatcher and
        // waitingForPromo.
        val promoManager = kodein.direct.instance<AdsUnlocker>().field("adsUnlockerImpl")
        dispatcher = promoManager.field("eventDispatcher") as AdsEventDispatcher
        waitingForPromo = promoManager.field("waitingForPromo") as BehaviorSubject<*>
        // The listener is stored under the Advt::class.java key. The first test expects the
        // dispatcher to be back to exactly one listener after the impression, which is this one.
        dispatcher.listeners[Advt::class.java] = object : AdvtListener() {
            override fun onAdOpened(advt: Advt<*>) {
                shown += advt
            }
        }
        // currentAdvt is private, so it is invoked by reflection on the AdvtManager bound for this
        // activity's context; its result is the instance the first test expects to see opened.
        interstitial = AdvtManager::class.java.getDeclaredMethod("currentAdvt", AdvtType::class.java)
                .apply { isAccessible = true }
                .invoke(kodein.on(context = activity).direct.instance<AdvtManager>(), AdvtType.INTERSTITIAL_STATIC) as Advt<*>
    }

    @After
    fun tearDown() = ScreensTestApp.stop(server)

    @Test
    fun interstitialShownOnThePromoEvent() {
        // Two events are sent because the shipped promo fires on every second result_continue.
        // After a single event shown would stay empty and the wait below would never be met.
        helper.onEvent(PromoEvent.fromString("result_continue"))
        helper.onEvent(PromoEvent.fromString("result_continue"))

        waitUntil { shown.isNotEmpty() }
        // Exactly one ad was opened, and it is the same instance as the activity's current static
        // interstitial.
        assertEquals(listOf<Advt<*>>(interstitial), shown)
        // Closed by the stand-in: the wait is over and the listener of this impression is gone.
        waitUntil { waitingForPromo.value == false && dispatcher.listeners.size == 1 }
    }

    @Test
    fun noInterstitialOncePremiumDisablesFreeUserPromos() {
        val kodein = (RuntimeEnvironment.getApplication() as KodeinAware).kodein
        // Runs the premium use case directly, with both dependencies taken from the graph, before
        // any event is sent, so the promos are already disabled when the events arrive.
        DisableFreeUserPromosUseCase(kodein.direct.instance(), kodein.direct.instance()).disableFreePromos(Unit)

        helper.onEvent(PromoEvent.fromString("result_continue"))
        helper.onEvent(PromoEvent.fromString("result_continue"))

        // No outcome is expected, so there is no condition to wait for. Instead the main looper is
        // idled 50 times with 10 ms sleeps, about half a second, before asserting that nothing was
        // shown.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(emptyList<Advt<*>>(), shown)
        // The subject must hold false; if it has no value at all, the cast to Boolean fails the
        // test.
        assertFalse(waitingForPromo.value as Boolean)
    }
}
