package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

/**
 * Callbacks for game lifecycle changes and for per-note start, update and stop events.
 */
interface GameEventListener {

    fun onStart()

    fun onPause()

    fun onStop()

    fun onNoteStart(note: String, pad: Int)

    fun onNoteStop(note: String, pad: Int)

    fun onNoteUpdate(note: String, pad: Int)
}
