package com.dradario.beat.maker.star.dancing.rhythm.game.base

import android.app.Application
import com.dradario.analytics.Analyst
import com.dradario.analytics.promos.PromoEventAnalytics
import com.dradario.beat.maker.star.dancing.rhythm.game.BuildConfig
import com.dradario.custompromos.ConfigManager
import com.dradario.custompromos.CounterFactory
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.custompromos.promos.counter.PreferencesCounterFactory
import com.dradario.promo.interceptors.ActionFilteredInterceptor
import com.dradario.promo.interceptors.CompositeInterceptor
import com.dradario.promo.interceptors.DirectLinkInterceptor
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

/**
 * What the whole app asks for and no other module gives: the promo library and its helpers.
 */
object BaseKodeinModule {

    private const val PROMO_EVENTS_LATCH = "PROMO_EVENTS_LATCH"

    val baseModule = Kodein.Module("BaseModule") {
        // MainActivity feeds the latch; its first value lets the promo events flow.
        bind<Subject<Unit>>(PROMO_EVENTS_LATCH) with singleton { BehaviorSubject.create<Unit>() }
        bind<Observer<Unit>>(PROMO_EVENTS_LATCH) with provider { instance<Subject<Unit>>(PROMO_EVENTS_LATCH) }

        bind<ConfigHelper>() with singleton {
            val builder = ConfigManager.create(instance<Application>())
            // The build's server setting, when given, points the config loader at it.
            if (BuildConfig.SERVER_URL.isNotEmpty()) {
                builder.customUrl(BuildConfig.SERVER_URL)
            }
            ConfigHelper.instance(builder, instance<Subject<Unit>>(PROMO_EVENTS_LATCH).firstElement().ignoreElement()).apply {
                setAdapter(PromoConstants.PromoType.CustomAction, instance<CompositeInterceptor>())
            }
        }

        bind<CompositeInterceptor>() with singleton {
            CompositeInterceptor(mutableListOf<ActionFilteredInterceptor>(DirectLinkInterceptor(instance<Application>())))
        }

        bind<Analyst>("PromoAnalyticsListener") with singleton { PromoEventAnalytics(instance<ConfigHelper>()) }

        bind<CounterFactory>("PromoCounterFactor") with singleton { PreferencesCounterFactory(instance<Application>()) }
    }
}
