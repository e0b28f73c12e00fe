/*
 * Kodein module that wires analytics: a promo-event Analyst and a counter factory as named
 * singletons, then one shared Analyst built as a chain of service analysts wrapped by
 * CountingAnalyst, which adds the session count to each event. DeviceInfoAnalyst and each new
 * GameAnalytics log through that wrapped singleton. Resolving it needs Application, Context and
 * ConfigHelper bindings.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.analytics

import android.app.Application
import android.content.Context
import com.dradario.analytics.Analyst
import com.dradario.analytics.AnalystChainBuilder
import com.dradario.analytics.AppsFlyerAnalyst
import com.dradario.analytics.DeviceInfoAnalyst
import com.dradario.analytics.LoggingAnalyst
import com.dradario.analytics.facebook.FacebookAnalytics
import com.dradario.analytics.flurry.FlurryAnalytics
import com.dradario.analytics.promos.PromoEventAnalytics
import com.dradario.analytics.yandex.YandexAnalytics
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.analytics2.CrashlyticsAnalytics
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.GameEventListener
import com.dradario.custompromos.Counter
import com.dradario.custompromos.CounterFactory
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.custompromos.promos.counter.PreferencesCounterFactory
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

val analystModule = Kodein.Module("AnalystModule") {
    // Named binding so the chain below pulls in this same instance as its first member.
    bind<Analyst>("PromoAnalyticsListener") with singleton { PromoEventAnalytics(instance<ConfigHelper>()) }
    bind<CounterFactory>("PromoCounterFactor") with singleton { PreferencesCounterFactory(instance<Context>()) }
    bind<Analyst>() with singleton {
        val analyst = AnalystFactory.createAnalyst(
            app = instance(),
            promoListener = instance("PromoAnalyticsListener")
        )
        // Wrapping the chain here means every user of the unnamed Analyst binding, including
        // DeviceInfoAnalyst and GameAnalytics, gets the session count added.
        CounterAnalystFactory.createCountingAnalyst(
            impl = analyst,
            counterFactory = instance("PromoCounterFactor")
        )
    }
    bind<DeviceInfoAnalyst>() with singleton {
        val app = instance<Context>()
        val analyst = instance<Analyst>()
        DeviceInfoAnalyst(app, analyst)
    }
    // provider builds a new GameAnalytics on each request, and all of them log to the same
    // singleton Analyst.
    bind<GameEventListener>() with provider {
        val analyst = instance<Analyst>()
        GameAnalytics(analyst)
    }
}

private object AnalystFactory {

    fun createAnalyst(app: Application, promoListener: Analyst): Analyst {
        // The chain is switched off with setEnabled(false) before it is returned; CountingAnalyst
        // forwards setEnabled, so turning it back on goes through the bound Analyst.
        return AnalystChainBuilder()
            .addAnalyst(promoListener)
            .addAnalyst(FlurryAnalytics(app, app.getString(R.string.flurry_id)))
            .addAnalyst(YandexAnalytics(app, app.getString(R.string.appmetrica_id)))
            .addAnalyst(CrashlyticsAnalytics(app))
            .addAnalyst(LoggingAnalyst())
            .addAnalyst(AppsFlyerAnalytics(app))
            .addAnalyst(AppsFlyerAnalyst(app, app.getString(R.string.appsflyer_id)))
            .addAnalyst(FacebookAnalytics(app))
            .build()
            .apply { setEnabled(false) }
    }
}

private object CounterAnalystFactory {

    fun createCountingAnalyst(impl: Analyst, counterFactory: CounterFactory) = CountingAnalyst(impl, counterFactory)

    // Adds the current session number to every logged event
    class CountingAnalyst(private val impl: Analyst, counterFactory: CounterFactory) : Analyst {

        // Lazy, so the counter is fetched from the factory on the first logged event rather than
        // at construction.
        private val counter: Counter by lazy { counterFactory.getForEvent(PromoConstants.DefaultEvents.OnSession) }

        // A getter, not a stored value, so each event reads the count as it is at that moment.
        private val sessionParams
            get() = SESSION_COUNT_PARAM to counter.get().toString()

        // Plain events still reach impl through logEventWithParams, carrying only the session
        // pair.
        override fun logEvent(event: String) = impl.logEventWithParams(event, mapOf(sessionParams))

        override fun logEventWithParams(event: String, args: Map<String, String>) {
            // Map plus pair puts the session entry last, so it replaces any caller key named
            // session; e.g. args {level=3} with count 5 becomes {level=3, session=5}.
            impl.logEventWithParams(event, args + sessionParams)
        }

        override fun setEnabled(enabled: Boolean) = impl.setEnabled(enabled)

        companion object {

            private const val SESSION_COUNT_PARAM = "session"
        }
    }
}
