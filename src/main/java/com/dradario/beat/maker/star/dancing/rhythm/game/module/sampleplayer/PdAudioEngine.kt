/*
 * Wraps libpd's PdAudio setup and teardown.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.sampleplayer

import android.content.Context
import org.puredata.android.io.PdAudio

/**
 * Sets up Pd's audio output (no input) and releases it; playing is started by PdPlayer.
 */
object PdAudioEngine {

    fun start(sampleRate: Int, outChannels: Int) {
        // Zero input channels and 8 Pd ticks per buffer. true lets PdAudio restart with these
        // settings if audio is already running.
        PdAudio.initAudio(sampleRate, 0, outChannels, 8, true)
    }

    fun release(context: Context) {
        PdAudio.release()
    }
}
