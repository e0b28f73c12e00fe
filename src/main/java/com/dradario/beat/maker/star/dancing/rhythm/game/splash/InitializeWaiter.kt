/*
 * Turns the config helper's initialize stream into a Completable that finishes once its first
 * value arrives, discarding that value.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.splash

import com.dradario.custompromos.helper.ConfigHelper
import io.reactivex.Completable

internal class InitializeWaiter(
    private val configHelper: ConfigHelper
) {
    fun awaitInitialization(param: Unit): Completable {
        return configHelper.getInitializeObservable()
            .take(1)
            .ignoreElements()
    }
}
