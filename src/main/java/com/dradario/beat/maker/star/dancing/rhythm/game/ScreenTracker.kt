/*
 * Logs each screen view as an analytics event named after the screen, with the previous screen's
 * name as the "from" parameter.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game

import com.dradario.analytics.Analyst
import com.dradario.beat.maker.star.dancing.rhythm.game.analytics.BaseAnalytics

class ScreenTracker(analyst: Analyst) : BaseAnalytics(analyst) {

    fun trackScreen(screenName: String, previousScreen: String) {
        analyst.logEventWithParams(
            event = screenName,
            params = mapOf("from" to previousScreen)
        )
    }
}
