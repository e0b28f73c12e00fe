/*
 * Holds the mutable playback status: the current file and track state, the position and the
 * playing flag. It also holds a tick relay and a private disposable set that checkAndReset
 * empties.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import com.jakewharton.rxrelay2.PublishRelay
import midi.event.MidiEvent
import com.dradario.beat.maker.star.dancing.rhythm.game.module.sampleplayer.PdSamplePlayer
import io.reactivex.disposables.CompositeDisposable

class PlaybackState {
    val eventHandler : MidiEventHandler = NoteSamplePlayer(PdSamplePlayer)
    var midiFile: SequencedMidiFile? = null
    var trackState : TrackState? = null

    val tickRelay = PublishRelay.create<Long>()
    var position = 0L
    var playing = false
    private var sampleIndex = 0

    private val eventRelay = PublishRelay.create<MidiEvent>()
    private val disposables = CompositeDisposable()

    /**
     * Reports whether playback was running, then stops it, rewinds it to zero and disposes every
     * subscription held in disposables.
     */
    fun checkAndReset(): Boolean {
        val wasPlaying = this.playing
        resetState()
        disposables.clear()
        return wasPlaying
    }

    private fun resetState() {
        playing = false
        position = 0L
        sampleIndex = 0
    }
}
