package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.time

import com.jakewharton.rxrelay2.PublishRelay
import android.os.SystemClock
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.BeatsProvider
import io.reactivex.Observable
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

class BeatTicker : BeatsProvider {

    /**
     * A single thread, so loops submitted by repeated start calls never run at the same time.
     */
    private val executor = Executors.newSingleThreadExecutor(ThreadPriorityFactory)

    private val tickRelay = PublishRelay.create<Unit>()

    override val events: Observable<Unit>
        get() = tickRelay

    private var startNanos: Long = 0L
    private var pacer: Pacer? = null

    @Volatile
    private var running = false

    /**
     * Emits before waiting, so the first tick fires at once; pacer is read again on every pass.
     */
    private val loop = Runnable {
        while (running) {
            tickRelay.accept(Unit)
            pacer?.await()
        }
    }

    override fun start(bpm: Int) {
        // Example: 120 bpm gives 5E8 ns per beat and 15,625,000 ns per tick.
        val beatIntervalNanos = 1E9 / (bpm / 60.0)

        // The pacer ticks 32 times per beat.
        pacer = SleepPacer((beatIntervalNanos / 32.0).toLong())
        running = true
        startNanos = SystemClock.elapsedRealtimeNanos()
        executor.submit(loop)
    }

    override fun stop() {
        // The loop ends only after its current await returns.
        running = false
        pacer?.reset()
    }

    /** Ends the ticker's thread once its loop has stopped; the ticker is not used again. */
    override fun release() {
        executor.shutdown()
    }

    private object ThreadPriorityFactory : ThreadFactory {
        override fun newThread(runnable: Runnable): Thread {
            // Priority 8 is above Thread.NORM_PRIORITY (5).
            return Thread(runnable).apply { priority = 8 }
        }
    }
}
