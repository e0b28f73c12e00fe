/*
 * Tracks elapsed time against a fixed duration: advance accumulates deltas, progress gives the
 * fraction done, and isFinished reports completion.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects

abstract class TimedEffect(protected val duration: Long) {
    protected var elapsed = 0L

    val isFinished: Boolean get() = elapsed >= duration

    open fun advance(delta: Long) {
        elapsed += delta
    }

    protected val progress: Float get() = elapsed.toFloat() / duration
}
