/*
 * Exposes the unlocker's one-shot initialization signal as a Flowable; the Unit parameter is
 * ignored.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import io.reactivex.Flowable

class AdsInitWaiter(private val adsUnlocker: AdsUnlocker) {

    fun waitForInitialization(param: Unit): Flowable<Unit> = adsUnlocker.observeInitialized().toFlowable()

}
