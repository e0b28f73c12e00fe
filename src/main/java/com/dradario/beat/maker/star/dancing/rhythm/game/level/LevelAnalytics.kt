/*
 * Sends level-screen analytics events, one for a tapped level with its details as string
 * parameters and one with no parameters.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.level

import com.dradario.analytics.Analyst
import com.dradario.beat.maker.star.dancing.rhythm.game.analytics.BaseAnalytics

class LevelAnalytics(analyst: Analyst) : BaseAnalytics(analyst) {

    fun logLevelTap(index: Int, stars: Int, maxAvailable: Int, alreadySelected: Boolean) {
        // Index and maxAvailable arrive zero-based and are logged one-based, so index 0 with
        // maxAvailable 2 logs number "1" and max_available "3".
        val params = mapOf(
                "number" to (index + 1).toString(),
                "stars" to stars.toString(),
                "max_available" to (maxAvailable + 1).toString(),
                "already_selected" to alreadySelected.toString()
        )
        analyst.logEventWithParams("level_tap", params)
    }

    fun logPresetsFromLevels() {
        analyst.logEvent("presets_from_levels")
    }
}
