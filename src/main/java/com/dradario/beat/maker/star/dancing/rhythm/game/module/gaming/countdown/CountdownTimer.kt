/*
 * Counts down from 4 in steps driven by beats from BeatsProvider. start emits 4 at once, then
 * every 32nd beat while started emits one less. The beat subscription lives from construction, and
 * the started flag, not the subscription, gates counting.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown

import com.jakewharton.rxrelay2.PublishRelay
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.BeatsProvider
import io.reactivex.Observable

internal class CountdownTimer(beatsProvider: BeatsProvider) : Countdown {
    private val startCount = 4
    // number of beats between two countdown steps
    private val beatsPerStep = 32
    private val countdownRelay = PublishRelay.create<Int>()
    private var remaining = startCount
    private var beatCount = 0
    /**
     * Disposing any subscription to countdownObservable clears started, so counting halts just as
     * it does after stop.
     */
    private val ticks: Observable<Int> = countdownRelay.doOnDispose { started = false }
    private var started = false


    init {
        val beats = beatsProvider.events
            .filter { started }

        beats.subscribeNext {
            beatCount++
            if (beatCount % beatsPerStep == 0) {
                remaining--
                countdownRelay.accept(remaining)
            }
        }
    }

    override val countdownObservable: Observable<Int> get() = ticks

    override fun start() {
        remaining = startCount
        beatCount = 0
        countdownRelay.accept(remaining)
        // This is set after the first emit, and beats that arrive before it are filtered out.
        started = true
    }

    override fun stop() {
        started = false
    }
}
