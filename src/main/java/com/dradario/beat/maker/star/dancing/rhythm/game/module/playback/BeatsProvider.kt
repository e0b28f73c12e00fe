/*
 * Lets playback code use any beat source that honours start, stop and release, subscribing to
 * events for each beat.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback

import io.reactivex.Observable

/**
 * Starts beats at a bpm, stops them, and exposes them as a stream of Unit events.
 * release ends it for good.
 */
interface BeatsProvider {
    fun start(bpm: Int)
    fun stop()
    fun release()
    val events: Observable<Unit>
}
