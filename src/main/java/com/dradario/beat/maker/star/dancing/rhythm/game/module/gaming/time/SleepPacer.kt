/*
 * Paces a loop to fixed ticks counted from the first await, so each deadline stays on a grid and
 * does not drift with late wake-ups.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.time

import android.os.SystemClock
import java.util.concurrent.locks.LockSupport

class SleepPacer(private val intervalNanos: Long) : Pacer {

    private var startNanos = 0L
    private var tickCount = 0L

    override fun await() {
        // On the first call the count becomes 1 before the start time is taken, so with 10 ms
        // ticks the deadlines are start + 10 ms, then + 20 ms.
        if (startNanos == 0L) {
            tickCount++
            startNanos = SystemClock.elapsedRealtimeNanos()
        }
        val deadline = startNanos + tickCount * intervalNanos
        while (deadline > SystemClock.elapsedRealtimeNanos()) {
            LockSupport.parkNanos(deadline - SystemClock.elapsedRealtimeNanos())
            // An interrupt ends the wait with an InterruptedException.
            if (Thread.currentThread().isInterrupted) {
                throw InterruptedException()
            }
        }
        tickCount++
    }

    override fun reset() {
        startNanos = 0L
        tickCount = 0L
    }
}
