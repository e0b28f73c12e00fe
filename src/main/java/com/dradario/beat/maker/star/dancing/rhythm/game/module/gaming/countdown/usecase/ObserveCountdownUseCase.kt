/*
 * Exposes the countdown's tick stream, ending it at zero.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase

import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.Countdown
import io.reactivex.Observable

class ObserveCountdownUseCase(private val countdown: Countdown) {

    /**
     * takeUntil passes the matching value and then completes, so 3, 2, 1, 0 emits all four values
     * and completes.
     */
    fun execute(param: Unit): Observable<Int> = countdown.countdownObservable.takeUntil { it == 0 }

}
