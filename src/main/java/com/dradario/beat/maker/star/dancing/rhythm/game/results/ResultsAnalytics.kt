/*
 * Sends the results screen's events through the analyst inherited from BaseAnalytics, under fixed
 * event names. Every parameter value is turned into a string first.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.results

import com.dradario.analytics.Analyst
import com.dradario.beat.maker.star.dancing.rhythm.game.analytics.BaseAnalytics

class ResultsAnalytics(analyst: Analyst) : BaseAnalytics(analyst) {

    fun logResultContinue() {
        analyst.logEvent("result_continue")
    }

    fun logResultReplay(
            samplepack: String,
            level: Int,
            stars: Int,
            highscore: Int
    ) {
        // level arrives zero-based and is sent one-based, so level 0 is reported as "1".
        analyst.logEventWithParams("result_replay", mapOf(
                "pack" to samplepack,
                "level" to (level + 1).toString(),
                "stars" to stars.toString(),
                "highscore" to highscore.toString()
        ))
    }

    fun logLevelCompleted(
            samplepack: String,
            level: Int,
            stars: Int,
            highscore: Int,
            leaderboard: Int
    ) {
        // leaderboard is a zero-based list position and is shifted the same way: index 0, the top
        // row, goes out as "1".
        analyst.logEventWithParams("level_completed", mapOf(
                "pack" to samplepack,
                "level" to (level + 1).toString(),
                "stars" to stars.toString(),
                "highscore" to highscore.toString(),
                "leaderboard" to (leaderboard + 1).toString()
        ))
    }

    fun logPackCompleted(
            samplepack: String
    ) {
        // This event uses the key "name" for the pack, not "pack" as the other events do.
        analyst.logEventWithParams("pack_completed", mapOf(
                "name" to samplepack
        ))
    }
}
