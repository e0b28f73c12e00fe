/*
 * Sends two pack-screen analytics events through the inherited analyst: pack selection, logged
 * with the pack under key name, and a preview play, logged under key preset.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import com.dradario.analytics.Analyst
import com.dradario.beat.maker.star.dancing.rhythm.game.analytics.BaseAnalytics

class PackAnalytics(analyst: Analyst) : BaseAnalytics(analyst) {

    fun trackPackSelected(packName: String) =
            analyst.logEventWithParams("gamepack_selected", mapOf("name" to packName))

    fun trackPreviewPlay(packName: String) =
            analyst.logEventWithParams("preview_game_play", mapOf("preset" to packName))

}
