/*
 * Adapts the countdown use cases to CountdownController. Ticks come from the observe use case,
 * start runs the countdown and then the beats provider at the given bpm, and reset stops only the
 * countdown.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase

import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.CountdownController
import io.reactivex.Observable

class CountdownControllerImpl(
        private val observeCountdownUseCase: ObserveCountdownUseCase,
        private val startCountdownUseCase: StartCountdownUseCase,
        private val stopCountdownUseCase: StopCountdownUseCase
) : CountdownController {

    /**
     * Each read calls execute again and so builds a new Observable.
     */
    override val ticks: Observable<Int> get() = observeCountdownUseCase.execute(Unit)

    override fun start(bpm: Int) {
        // bpm goes only to the beats provider; the countdown starts without it.
        startCountdownUseCase.countdown.start()
        startCountdownUseCase.beatsProvider.start(bpm)
    }

    override fun reset() {
        // The beats provider started in start is not touched here.
        stopCountdownUseCase.countdown.stop()
    }

}
