/*
 * Contract for a startable, stoppable countdown that publishes its ticks as Int values.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown

import io.reactivex.Observable

interface Countdown {

    fun start()

    fun stop()

    val countdownObservable: Observable<Int>

}
