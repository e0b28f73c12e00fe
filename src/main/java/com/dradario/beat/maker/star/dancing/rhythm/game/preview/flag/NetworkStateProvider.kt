/*
 * Hides the connectivity source behind one read-only property, so callers can be given any
 * implementation.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag

/**
 * isConnected is read-only, so the answer depends only on the implementation.
 */
interface NetworkStateProvider {

    val isConnected: Boolean

}
