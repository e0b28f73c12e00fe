/*
 * Pairs a level key with its score, its maximum score and a float progress value.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.model

class LevelProgress(val levelKey: LevelKey, val score: Int, val maxScore: Int, val progress: Float)
