/*
 * Builds inclusive tick ranges of span × 30 ticks on each side. Good spans ±150 and perfect ±90,
 * so tick 1000 gives 910..1090 for perfect.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

class HitWindows {

    private val unitTicks: Long = 1920 / 64
    val goodSpan = 5
    val perfectSpan = 3
    val windowTicks: Long = unitTicks * goodSpan

    internal fun windowAround(tick: Long, span: Int): LongRange {
        val spanTicks = span * unitTicks
        val start = tick - spanTicks
        return start..(tick + spanTicks)
    }
}
