/*
 * Contract for a countdown driven by a tempo in bpm, with a reset and its ticks delivered as an
 * Observable of Int.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown

import io.reactivex.Observable

/**
 * Bound to CountdownControllerImpl, with a new instance built per lookup.
 */
interface CountdownController {
    val ticks: Observable<Int>
    fun start(bpm: Int)
    fun reset()
}
