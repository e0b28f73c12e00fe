/*
 * Contract for converting audio files, given by path, to a single target sample rate.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample

import java.io.FileNotFoundException

interface Resampler {

    @Throws(FileNotFoundException::class)
    fun resampleFiles(files: List<String>, targetRate: Int)
}
