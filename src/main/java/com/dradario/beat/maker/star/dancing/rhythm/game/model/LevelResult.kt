/*
 * Holds one level's score, accuracy, seed and played flag, defaulting to zero or false.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.model

data class LevelResult(
        val score: Int = 0,
        val accuracy: Float = 0f,
        val seed: Long = 0L,
        val played: Boolean = false
)
