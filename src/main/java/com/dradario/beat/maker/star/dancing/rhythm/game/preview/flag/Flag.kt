package com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag

/**
 * isEnabled takes no arguments, so the answer depends only on the implementation.
 */
interface Flag {

    fun isEnabled(): Boolean

}
