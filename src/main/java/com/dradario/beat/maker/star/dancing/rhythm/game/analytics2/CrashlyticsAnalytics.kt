/*
 * Extends NoOpAnalyst and overrides only the two event calls, which both go to Crashlytics.log.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.analytics2

import android.app.Application
import com.crashlytics.android.Crashlytics
import com.dradario.analytics.NoOpAnalyst

/**
 * Writes every event into the crash reports' log, so a report shows the events before it.
 */
class CrashlyticsAnalytics(application: Application) : NoOpAnalyst() {

    override fun logEvent(event: String) {
        Crashlytics.log(event)
    }

    override fun logEventWithParams(event: String, params: Map<String, String>) {
        // Parameters are written with the map's toString, as in "level_started {pack=rock,
        // level=3}".
        Crashlytics.log("$event $params")
    }
}
