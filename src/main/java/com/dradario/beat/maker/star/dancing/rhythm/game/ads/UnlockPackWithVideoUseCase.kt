/*
 * Lets an Rx stream trigger a pack unlock. UnlockPackConsumer, subscribed to any stream, calls the
 * use case's AdsUnlocker.unlockPack with its fixed pack on every value.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import io.reactivex.functions.Consumer

class UnlockPackWithVideoUseCase(val adsUnlocker: AdsUnlocker) {

    /**
     * Ignores the emitted value, including null, and unlocks the fixed pack through the use case's
     * unlocker.
     */
    class UnlockPackConsumer<T : Any>(val useCase: UnlockPackWithVideoUseCase, val pack: Pack) : Consumer<T?> {
        override fun accept(t: T?) {
            useCase.adsUnlocker.unlockPack(pack)
        }

    }


}
