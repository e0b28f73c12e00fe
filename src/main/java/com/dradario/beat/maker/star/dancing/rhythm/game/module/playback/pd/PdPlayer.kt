/*
 * Keeps Pd audio start and stop behind one object, so callers need not call PdAudio themselves.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.pd

import android.content.Context
import org.puredata.android.io.PdAudio

/**
 * Starts and stops Pd's audio once PdAudioEngine has set it up.
 */
object PdPlayer {

    fun play(context: Context) {
        PdAudio.startAudio(context)
    }

    fun stop() {
        PdAudio.stopAudio()
    }
}
