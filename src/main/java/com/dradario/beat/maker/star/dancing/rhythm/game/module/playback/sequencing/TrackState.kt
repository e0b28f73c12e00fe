/*
 * Holds one track's playback settings: an event handler, an index, a mute flag, an event list and
 * a relay.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import com.jakewharton.rxrelay2.PublishRelay
import midi.event.MidiEvent

class TrackState(val midiEventPlayer: MidiEventHandler) {
    var index = 0
    var muted = false
    var events: List<MidiEvent>? = null
    val eventRelay = PublishRelay.create<MidiEvent>()
}
