package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import com.c.a.a.a.a.d

/**
 * Receives each d event as playback reaches it.
 */
interface MidiEventHandler {
    fun onEvent(e: d)
}
