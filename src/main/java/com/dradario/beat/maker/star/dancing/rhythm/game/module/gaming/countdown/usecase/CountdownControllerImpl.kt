package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase

import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.CountdownView
import io.reactivex.Observable

class CountdownControllerImpl(
        private val observeCountdownUseCase: ObserveCountdownUseCase,
        private val startCountdownUseCase: StartCountdownUseCase,
        private val stopCountdownUseCase: StopCountdownUseCase
) : CountdownView {

    /**
     * Each read builds a new stream that completes after 0.
     */
    override val ticks: Observable<Int> get() = observeCountdownUseCase.execute(Unit)

    override fun show(startFrom: Int) {
        // startFrom goes only to playSample; the countdown starts without it.
        startCountdownUseCase.countdown.start()
        startCountdownUseCase.beatsProvider.start(startFrom)
    }

    override fun reset() {
        stopCountdownUseCase.countdown.stop()
    }

}
