/*
 * Turns a stream of coarse tick counts into a smoothly advancing tick position for playback. Each
 * received tick is stored atomically with its arrival time. currentTick adds an interpolated share
 * of one step, based on elapsed time and tempo. start keeps the stored tick but stamps a new time,
 * stop resets the tick to 0, and reset only disposes the subscription.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import android.os.SystemClock
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicReference

internal class PlaybackClock(bpm: Int, ticks: Observable<Long>) : TickSource {
    private val ticksPerStep = 30
    private val stateRef = AtomicReference<Pair<Long, Long>>(0L to 0L)
    private val beatsPerSecond = bpm / 60.0
    private val msPerTick =  1000.0 / beatsPerSecond / 32.0
    private val subscription = ticks.subscribeNext {
        stateRef.set(
            it to SystemClock.elapsedRealtimeNanos()
        )
    }

    override fun currentTick(): Long {
        val (tick, time) = stateRef.get()
        // Time is 0 only before the first tick, start or stop, so there is no timestamp to
        // interpolate from.
        return if (time == 0L) {
            tick
        } else {
            // Interpolate past the last received tick, staying below the next one
            val msSinceLastTick = (SystemClock.elapsedRealtimeNanos() - time) / 1000000.0
            val elapsedTicks = msSinceLastTick / msPerTick
            // At 120 bpm, msPerTick = 1000 / 2 / 32 = 15.625, so 7.8125 ms after a tick gives t =
            // 0.5 and adds 15 ticks. From 0.99 onward t is capped, so at most 29 ticks are added.
            val t = if (elapsedTicks < 0.99) elapsedTicks else 0.999
            tick + (ticksPerStep * t).toInt()
        }
    }

    override fun start() {
        stateRef.set(stateRef.get().first to SystemClock.elapsedRealtimeNanos())
    }

    override fun stop() {
        stateRef.set(0L to SystemClock.elapsedRealtimeNanos())
    }

    override fun reset() {
        subscription.dispose()
    }
}
