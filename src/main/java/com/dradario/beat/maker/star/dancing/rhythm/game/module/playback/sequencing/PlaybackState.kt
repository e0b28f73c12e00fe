package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import com.c.a.a.a.a.d
import com.dradario.beat.maker.star.dancing.rhythm.game.module.sampleplayer.PdSamplePlayer
import io.reactivex.b.b

class PlaybackState {
    val eventHandler : MidiEventHandler = NoteSamplePlayer(PdSamplePlayer.instance)
    var midiFile: SequencedMidiFile? = null
    var trackState : TrackState? = null

    val tickRelay = com.a.a.c.a<Long>()
    var position = 0L
    var playing = false
    private var sampleIndex = 0

    private val eventRelay = com.a.a.c.a<d>()
    private val disposables = b()

    fun checkAndReset(): Boolean {
        // Read before resetState clears it, so callers learn whether playback was running.
        val wasPlaying = this.playing
        resetState()
        // Runs after the fields are reset.
        disposables.a()
        return wasPlaying
    }

    private fun resetState() {
        playing = false
        position = 0L
        sampleIndex = 0
    }
}
