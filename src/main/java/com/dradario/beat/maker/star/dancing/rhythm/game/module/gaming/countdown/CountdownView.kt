package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown

import io.reactivex.p

/**
 * Bound to CountdownControllerImpl, with a new instance built per lookup.
 */
interface CountdownView {
    fun getTicks(): p<Int>
    fun show(value: Int)
    fun reset()
}
