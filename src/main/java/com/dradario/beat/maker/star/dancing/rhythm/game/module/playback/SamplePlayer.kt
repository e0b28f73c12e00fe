/*
 * Declares a single operation that plays a sample chosen by index.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback

interface SamplePlayer {
    fun playSample(index: Int)
}
