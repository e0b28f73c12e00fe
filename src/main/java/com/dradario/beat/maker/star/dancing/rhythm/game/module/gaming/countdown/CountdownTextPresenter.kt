/*
 * Turns countdown numbers into display text and pushes it on textRelay. It starts observing at
 * construction and subscribes again whenever the countdown stream completes.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase.ObserveCountdownUseCase

internal class CountdownTextPresenter(
    private val observeCountdownUseCase: ObserveCountdownUseCase,
    private val finalText: String
) {
    /**
     * A PublishRelay keeps no value, so a subscriber sees only texts emitted after it subscribes.
     */
    internal val textRelay = PublishRelay.create<String>()
    val disposables = CompositeDisposable()

    init {
        subscribe()
    }

    private fun subscribe() {
        observeCountdownUseCase.execute(Unit)
            .subscribe(
                {
                    // Zero becomes finalText, so a run from 4 shows 4, 3, 2, 1 and then finalText;
                    // any other value, including a negative one, is shown as digits.
                    val text = if (it != 0) it.toString() else finalText
                    textRelay.accept(text)
                },
                {},
                // start observing again once the countdown stream completes
                { subscribe() }
            )
            .addTo(disposables)
    }
}
