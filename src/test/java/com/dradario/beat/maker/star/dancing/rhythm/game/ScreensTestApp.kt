/*
 * Shared setup for screen tests that run on the app's own Application. It starts ContentServer on
 * the port of BuildConfig.SERVER_URL after clearing IabHelper's static purchase state, and stops
 * it again along with the process-wide ConfigHelper. It can also replay the splash screen's
 * preparation. splash and waitUntil block only by idling the main looper and sleeping, so work
 * finished on other threads is picked up between polls. startServer and stop are meant to be
 * paired in a test's setup and teardown.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsUnlocker
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseManager
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.inapplibrary.google.billing.IabHelper
import com.dradario.stubs.server.ContentServer
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URI

/**
 * For the screens' tests, on the app's own Application (BeatMakerStarApp): the content stand-in on the
 * build's server.url port and what the splash screen does before the main screen.
 */
object ScreensTestApp {
    /** Starts the content stand-in (stop it with [stop]) and clears the store of a previous test. */
    fun startServer(): ContentServer {
        // IabHelper's owned SKUs and paid flag are static, so a SKU added in one test would
        // otherwise make the next test's user premium.
        IabHelper.ownedSkus.clear()
        IabHelper.purchasesPaid = false
        return ContentServer().start(URI(BuildConfig.SERVER_URL).port)
    }

    /** Stops the stand-in and forgets this test's config helper, so the next app builds its own. */
    fun stop(server: ContentServer) {
        server.stop()
        forgetConfigHelper()
    }

    /** Forgets the process-wide config helper, so the next app builds its own. */
    @JvmStatic
    fun forgetConfigHelper() {
        // mInstance is a static field, so set takes null as its receiver.
        ConfigHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * What the splash screen does before the main screen: the config load and billing start with
     * the first activity, the ads unlocker waits for the premium check, and the catalogue from the
     * stand-in is stored in the database.
     */
    fun splash(app: Context) {
        val kodein = (app as KodeinAware).kodein
        // Resolving these two starts them in the splash's order. An activity is then set up
        // because the config load and billing start with the first activity.
        kodein.direct.instance<ConfigHelper>()
        kodein.direct.instance<PurchaseManager>()
        Robolectric.buildActivity(Activity::class.java).setup()
        // test() subscribes a recording RxJava observer before refresh, so no emission is missed.
        // The wait needs at least one state and one initialized signal.
        val adsReady = kodein.direct.instance<AdsUnlocker>().observeInitialized().test()
        val repository = kodein.direct.instance<ContentRepository>()
        val results = repository.observeState().test()
        repository.refresh()
        waitUntil { results.valueCount() > 0 && adsReady.valueCount() > 0 }
    }

    /**
     * Up to 1000 polls, each with an idle and a 10 ms sleep, then AssertionError. The condition is
     * checked before each idle, so a condition that is already met returns at once.
     */
    fun waitUntil(condition: () -> Boolean) {
        repeat(1000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("condition never met")
    }
}
