package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback

import io.reactivex.Observable

/**
 * Plays samples by index, stops playback, and exposes a stream of Unit events.
 * release ends it for good.
 */
interface SampleTrigger {
    fun playSample(index: Int)
    fun stop()
    fun release()
    val events: Observable<Unit>
}
