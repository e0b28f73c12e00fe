package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback

import io.reactivex.Observable

/**
 * Plays samples by index, stops playback, and exposes a stream of Unit events.
 */
interface SampleTrigger {
    fun playSample(index: Int)
    fun stop()
    val events: Observable<Unit>
}
