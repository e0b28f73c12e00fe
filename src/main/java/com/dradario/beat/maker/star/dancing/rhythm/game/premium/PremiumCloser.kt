/*
 * Single action for dismissing the premium screen, whatever hosts it.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

interface PremiumCloser {

    fun close()

}
