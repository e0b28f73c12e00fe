package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import midi.event.MidiEvent

/**
 * Receives each MidiEvent as playback reaches it.
 */
interface MidiEventHandler {
    fun onEvent(e: MidiEvent)
}
