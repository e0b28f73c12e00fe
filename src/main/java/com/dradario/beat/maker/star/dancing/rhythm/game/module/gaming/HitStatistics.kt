/*
 * Holds mutable score and hit counters. Accuracy is perfects over perfects plus goods and ignores
 * misses, so 3 perfect and 1 good give 0.75.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

class HitStatistics {
    var score = 0
    var streak = 0
    var hitCount = 0
    var missCount = 0
    var perfectCount = 0
    var goodCount = 0

    val accuracy: Float
        get() = if (perfectCount + goodCount > 0) perfectCount.toFloat() / (perfectCount + goodCount) else 0f
}
