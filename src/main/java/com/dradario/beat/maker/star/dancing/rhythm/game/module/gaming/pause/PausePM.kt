package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause

import com.a.a.c
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController

/**
 * PauseDialogFragment wires its resume, replay and hide handling onto these fields.
 */
class PausePM(val pauseStateHolder: PauseStateHolder) : BaseRxController() {

    val resumeClick: c<Unit> = c.a()
    val replayClick: c<Unit> = c.a()
    val hideDialog: c<Unit> = c.a()

}
