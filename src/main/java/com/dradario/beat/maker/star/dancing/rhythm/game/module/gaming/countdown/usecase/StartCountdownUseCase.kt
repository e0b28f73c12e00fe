/*
 * Bundles the countdown and beats provider that CountdownControllerImpl starts. It has no logic of
 * its own.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.usecase

import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.Countdown
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.BeatsProvider

class StartCountdownUseCase(val countdown: Countdown, val beatsProvider: BeatsProvider)
