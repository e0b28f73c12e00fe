/*
 * Lets implementations decide where the audio sample rate comes from.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample

interface AudioConfig {
    val sampleRate: Int
}
