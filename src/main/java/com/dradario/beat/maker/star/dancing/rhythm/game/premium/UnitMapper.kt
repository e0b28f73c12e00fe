/*
 * Drops the tick count so timer emissions become plain Unit signals.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import io.reactivex.functions.Function

object UnitMapper : Function<Long, Unit> {
    override fun apply(t: Long) = Unit
}
