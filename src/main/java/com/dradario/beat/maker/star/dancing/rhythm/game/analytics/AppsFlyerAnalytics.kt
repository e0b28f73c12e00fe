/*
 * Forwards only the "ad_performed" event to AppsFlyer. Constructing an instance initialises the
 * AppsFlyer SDK singleton with the app's key and starts tracking, so creating one has that side
 * effect.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.analytics

import android.app.Application
import com.appsflyer.AppsFlyerLib
import com.dradario.analytics.NoOpAnalyst
import com.dradario.beat.maker.star.dancing.rhythm.game.R

class AppsFlyerAnalytics(private val application: Application) : NoOpAnalyst() {

    init {
        with(AppsFlyerLib.getInstance()) {
            init(application.getString(R.string.appsflyer_id), null, application.applicationContext)
            startTracking(application)
        }
    }

    override fun logEvent(event: String) {
        // An empty map sends plain events through the same event filter.
        logEventWithParams(event, mutableMapOf())
    }

    override fun logEventWithParams(event: String, params: Map<String, String>) {
        // Other events are dropped; values are widened to Any for the SDK call.
        when (event) {
            "ad_performed" ->
                AppsFlyerLib.getInstance().trackEvent(application, event, params.mapValues { it.value as Any })
        }
    }
}
