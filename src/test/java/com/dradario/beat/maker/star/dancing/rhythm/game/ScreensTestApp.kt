package com.dradario.beat.maker.star.dancing.rhythm.game

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsModule
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsUnlocker
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseManager
import com.dradario.beat.maker.star.dancing.rhythm.game.analytics.analystModule
import com.dradario.beat.maker.star.dancing.rhythm.game.data.di.DataModule
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.custompromos.ConfigManager
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.promo.interceptors.ActionFilteredInterceptor
import com.dradario.promo.interceptors.CompositeInterceptor
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import com.dradario.inapplibrary.google.billing.IabHelper
import com.dradario.stubs.server.ContentServer
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.androidModule
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URI

/**
 * The app's Kodein root as GameApplication builds it (without crash reporting), until the app class
 * and BaseKodeinModule join the build. Its servers are the content stand-in on the build's server.url port.
 */
class ScreensTestApp : Application(), KodeinAware {

    override val kodein = Kodein.lazy {
        import(androidModule(this@ScreensTestApp))
        // What BaseKodeinModule binds (the promo library and its latch), less the analytics bindings
        // analystModule gives too.
        bind<Subject<Unit>>("PROMO_EVENTS_LATCH") with singleton { BehaviorSubject.create<Unit>() }
        bind<Observer<Unit>>("PROMO_EVENTS_LATCH") with provider { instance<Subject<Unit>>("PROMO_EVENTS_LATCH") }
        bind<ConfigHelper>() with singleton {
            ConfigHelper.instance(ConfigManager.create(this@ScreensTestApp).customUrl(BuildConfig.SERVER_URL),
                    instance<Subject<Unit>>("PROMO_EVENTS_LATCH").firstElement().ignoreElement()).apply {
                setAdapter(PromoConstants.PromoType.CustomAction, instance<CompositeInterceptor>())
            }
        }
        bind<CompositeInterceptor>() with singleton { CompositeInterceptor(mutableListOf<ActionFilteredInterceptor>()) }
        import(DataModule.repositoryModule)
        import(AdsModule.getModule())
        import(analystModule)
        bind<Boolean>("is_tablet") with singleton { false }
        bind<Kodein>() with provider { kodein }
    }

    companion object {
        /** Starts the content stand-in (stop it after the test) and clears the stores of a previous test. */
        fun startServer(): ContentServer {
            ConfigHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
            IabHelper.ownedSkus.clear()
            IabHelper.purchasesPaid = false
            return ContentServer().start(URI(BuildConfig.SERVER_URL).port)
        }

        /**
         * What the splash screen does before the main screen: the config load and billing start with
         * the first activity, the ads unlocker waits for the premium check, and the catalogue from the
         * stand-in is stored in the database.
         */
        fun splash(app: Context) {
            val kodein = (app as KodeinAware).kodein
            kodein.direct.instance<ConfigHelper>()
            kodein.direct.instance<PurchaseManager>()
            Robolectric.buildActivity(Activity::class.java).setup()
            val adsReady = kodein.direct.instance<AdsUnlocker>().observeInitialized().test()
            val repository = kodein.direct.instance<ContentRepository>()
            val results = repository.observeState().test()
            repository.refresh()
            waitUntil { results.valueCount() > 0 && adsReady.valueCount() > 0 }
        }

        fun waitUntil(condition: () -> Boolean) {
            repeat(1000) {
                if (condition()) return
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            throw AssertionError("condition never met")
        }
    }
}
