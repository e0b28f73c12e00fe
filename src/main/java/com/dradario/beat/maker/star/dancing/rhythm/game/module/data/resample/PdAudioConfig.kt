package com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample

import android.content.Context
import org.puredata.a.a.b

class PdAudioConfig(private val context: Context) : AudioConfig {
    override val sampleRate: Int
        get() {
            // The context call runs on every read, before the rate is queried.
            b.a(context)
            return b.a()
        }
}
