/*
 * Converts an efficiency value into zero to three stars, in quarter steps.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.model

fun calculateStars(efficiency: Float): Int {
    // Each bound is exclusive, so 0.25 gives 1, 0.5 gives 2, and any value from 0.75 up, including
    // above 1, gives 3.
    return when {
        efficiency < 0.25f -> 0
        efficiency < 0.50f -> 1
        efficiency < 0.75f -> 2
        else -> 3
    }
}
