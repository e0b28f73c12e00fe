package com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag

/**
 * isEnabled is read-only, so the answer depends only on the implementation.
 */
interface Flag {

    val isEnabled: Boolean

}
