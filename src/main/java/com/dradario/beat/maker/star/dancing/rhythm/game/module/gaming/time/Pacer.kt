/*
 * Blocks a ticking loop until its next slot; reset starts the count over.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.time

interface Pacer {
    fun await()

    fun reset()
}
