package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import midi.event.MidiEvent
import midi.event.NoteOn
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.SamplePlayer

class NoteSamplePlayer(private val samplePlayer: SamplePlayer) : MidiEventHandler {
    override fun onEvent(e: MidiEvent) {
        // Events that are not NoteOn are ignored.
        if (e is NoteOn) {
            // The sample index is one above the note value, so note 0 plays sample 1.
            samplePlayer.playSample(e.noteValue + 1)
        }
    }
}
