/*
 * Holds the countdown that CountdownControllerImpl stops on reset. It has no logic of its own.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase

import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.Countdown

class StopCountdownUseCase(val countdown: Countdown)
