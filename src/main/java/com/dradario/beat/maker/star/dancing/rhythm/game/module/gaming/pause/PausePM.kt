/*
 * Presenter model holding the pause dialog's event relays and the shared PauseStateHolder. The
 * fragment both pushes into these relays and subscribes to them.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause

import com.jakewharton.rxrelay2.PublishRelay
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController

class PausePM(val pauseStateHolder: PauseStateHolder) : BaseRxController() {

    /**
     * A PublishRelay never terminates and delivers only to current subscribers, so a click made
     * before onViewCreated subscribes is dropped.
     */
    val resumeClick: PublishRelay<Unit> = PublishRelay.create()
    val replayClick: PublishRelay<Unit> = PublishRelay.create()
    val hideDialog: PublishRelay<Unit> = PublishRelay.create()

}
