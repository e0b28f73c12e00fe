/*
 * Reads the sample rate suggested by Pure Data's Android audio parameters, re-initialising them
 * from the context on every access.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample

import android.content.Context
import org.puredata.android.io.AudioParameters

class PdAudioConfig(private val context: Context) : AudioConfig {
    override val sampleRate: Int
        get() {
            AudioParameters.init(context)
            return AudioParameters.suggestSampleRate()
        }
}
