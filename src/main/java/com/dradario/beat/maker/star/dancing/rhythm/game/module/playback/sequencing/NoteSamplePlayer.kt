package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import com.c.a.a.a.a.d
import com.c.a.a.a.a.g
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.SamplePlayer

class NoteSamplePlayer(private val samplePlayer: SamplePlayer) : MidiEventHandler {
    override fun onEvent(e: d) {
        // Events that are not g are ignored.
        if (e is g) {
            // The sample index is one above d(), so a d() of 0 plays sample 1.
            samplePlayer.playSample(e.d() + 1)
        }
    }
}
