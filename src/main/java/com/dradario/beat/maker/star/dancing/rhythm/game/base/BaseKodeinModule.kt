/*
 * A Kodein module for the promo library. It provides a one-shot latch that holds back promo
 * events, the ConfigHelper built on that latch, and the interceptor chain ConfigHelper uses for
 * custom actions. Every request for Context resolves to the Application.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.base

import android.app.Application
import android.content.Context
import com.dradario.beat.maker.star.dancing.rhythm.game.BuildConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.analytics.PromoLibraryAnalytics
import com.dradario.custompromos.ConfigManager
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.promo.interceptors.ActionFilteredInterceptor
import com.dradario.promo.interceptors.CompositeInterceptor
import com.dradario.promo.interceptors.DirectLinkInterceptor
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

/**
 * What the whole app asks for and no other module gives: the promo library and its helpers.
 */
object BaseKodeinModule {

    /**
     * One tag names both the Subject and its Observer view, so both resolve to the same
     * BehaviorSubject.
     */
    private const val PROMO_EVENTS_LATCH = "PROMO_EVENTS_LATCH"

    val baseModule = Kodein.Module("BaseModule") {
        // androidModule gives the Context only to lookups made with an Android context; the app's
        // graph is also used without one.
        bind<Context>() with provider { instance<Application>() }

        // MainActivity feeds the latch; its first value lets the promo events flow.
        bind<Subject<Unit>>(PROMO_EVENTS_LATCH) with singleton { BehaviorSubject.create<Unit>() }
        // This is a provider, but it returns the singleton subject each time; callers that inject
        // an Observer can only push.
        bind<Observer<Unit>>(PROMO_EVENTS_LATCH) with provider { instance<Subject<Unit>>(PROMO_EVENTS_LATCH) }

        bind<ConfigHelper>() with singleton {
            // The promo library's own events go out through the app's Analyst, looked up in the app's
            // container (a Kodein taken from this binding would see the Analyst as a loop back here).
            val app = instance<Application>()
            val builder = ConfigManager.create(app).analytics(PromoLibraryAnalytics((app as KodeinAware).kodein))
            // The build's server setting, when given, points the config loader at it.
            if (BuildConfig.SERVER_URL.isNotEmpty()) {
                builder.customUrl(BuildConfig.SERVER_URL)
            }
            // firstElement().ignoreElement() turns the latch into a Completable that completes on
            // the first value and ignores later ones. Because the subject is a BehaviorSubject, a
            // value sent before ConfigHelper subscribes still counts.
            ConfigHelper.instance(builder, instance<Subject<Unit>>(PROMO_EVENTS_LATCH).firstElement().ignoreElement()).apply {
                setAdapter(PromoConstants.PromoType.CustomAction, instance<CompositeInterceptor>())
            }
        }

        bind<CompositeInterceptor>() with singleton {
            // The chain starts with DirectLinkInterceptor alone, in a mutable list.
            CompositeInterceptor(mutableListOf<ActionFilteredInterceptor>(DirectLinkInterceptor(instance<Application>())))
        }
    }
}
