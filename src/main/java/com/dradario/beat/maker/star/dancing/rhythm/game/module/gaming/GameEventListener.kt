package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

/**
 * Callbacks for a level's start, pause, resume, replay and quit, and for a new high score.
 */
interface GameEventListener {

    fun onPause()

    fun onResume()

    fun onHighscore()

    fun onLevelStart(packName: String, level: Int)

    fun onReplay(packName: String, level: Int)

    fun onQuit(packName: String, level: Int)
}
