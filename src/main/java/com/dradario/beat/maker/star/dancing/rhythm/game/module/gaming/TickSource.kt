/*
 * Abstracts a startable tick clock. segmentIndexAt maps a tick to a 7680-tick segment after a
 * 3840-tick gap, with boundaries 30 ticks early, so 11520 gives 1.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

interface TickSource {
    fun currentTick(): Long
    fun start()
    fun stop()
    fun reset()

    companion object Segment {
        private val defaultLengthTicks: Long = 7680
        private val startGapTicks: Long = 3840
        fun segmentIndexAt(tick: Long): Int = ((tick - startGapTicks + 30) / defaultLengthTicks).toInt()
    }
}
