package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import com.c.a.a.a.a.d

class TrackState(val midiEventPlayer: MidiEventHandler) {
    /**
     * Starts at 0, not muted, with events null until assigned.
     */
    var index = 0
    var muted = false
    var events: List<d>? = null
    val eventRelay = com.a.a.c.a<d>()
}
