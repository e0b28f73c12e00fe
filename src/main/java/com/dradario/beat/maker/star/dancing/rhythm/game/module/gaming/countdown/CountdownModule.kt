/*
 * Wires the countdown feature into Kodein with one shared CountdownTimer behind Countdown and one
 * CountdownTextPresenter. The start, stop and observe use cases and the CountdownController are
 * built anew on each request. Because Countdown is a singleton, every use case and controller
 * instance drives and reads the same timer state.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown

import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase.CountdownControllerImpl
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase.ObserveCountdownUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase.StartCountdownUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase.StopCountdownUseCase
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

val countdownModule = Kodein.Module("CountdownModule") {
    // A singleton, so the presenter subscribes to the countdown only once, at first resolution;
    // its final text is looked up by the COUNTDOWN_TEXT tag.
    bind<CountdownTextPresenter>() with singleton {
        CountdownTextPresenter(
            observeCountdownUseCase = instance(),
            finalText = instance(tag = "COUNTDOWN_TEXT")
        )
    }

    // This single timer holds remaining and beatCount; binding it with a provider would give each
    // use case its own separate counter.
    bind<Countdown>() with singleton {
        CountdownTimer(
            beatsProvider = instance()
        )
    }

    bind<StartCountdownUseCase>() with provider {
        StartCountdownUseCase(
            countdown = instance(),
            beatsProvider = instance()
        )
    }

    bind<StopCountdownUseCase>() with provider {
        StopCountdownUseCase(
            countdown = instance()
        )
    }

    bind<ObserveCountdownUseCase>() with provider {
        ObserveCountdownUseCase(
            countdown = instance()
        )
    }

    bind<CountdownController>() with provider {
        CountdownControllerImpl(
            observeCountdownUseCase = instance(),
            startCountdownUseCase = instance(),
            stopCountdownUseCase = instance()
        )
    }
}
