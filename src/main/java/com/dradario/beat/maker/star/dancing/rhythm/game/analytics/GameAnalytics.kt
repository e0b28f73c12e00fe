/*
 * Turns game events into analytics events. Pause, resume and highscore are logged without
 * parameters, while level start, replay and quit add the pack name and the one-based level from
 * buildParams, each through the Analyst held by BaseAnalytics.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.analytics

import com.dradario.analytics.Analyst
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.GameEventListener

/**
 * Each GameEventListener callback logs exactly one event through the shared Analyst.
 */
class GameAnalytics(analyst: Analyst) : BaseAnalytics(analyst), GameEventListener {

    /**
     * level is zero-based here and reported one-based, so level 0 becomes "1" and level 4 becomes
     * "5".
     */
    private fun buildParams(samplepack: String, level: Int) = mapOf(
        "pack" to samplepack,
        "level" to (level + 1).toString()
    )

    override fun onPause() {
        analyst.logEvent("pause_on")
    }

    override fun onResume() {
        analyst.logEvent("pause_resume")
    }

    override fun onHighscore() {
        analyst.logEvent("result_highscore")
    }

    override fun onLevelStart(samplepack: String, level: Int) {
        // For example, onLevelStart("rock", 2) logs level_started with pack=rock and level=3.
        analyst.logEventWithParams("level_started", buildParams(samplepack, level))
    }

    override fun onReplay(samplepack: String, level: Int) {
        analyst.logEventWithParams("pause_replay", buildParams(samplepack, level))
    }

    override fun onQuit(samplepack: String, level: Int) {
        analyst.logEventWithParams("pause_quit", buildParams(samplepack, level))
    }
}
