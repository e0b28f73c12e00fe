/*
 * Keeps a sliding window of upcoming notes over allEvents and publishes what is in it. Each
 * emission of the tick stream moves the window 30 ticks forward, drops notes that fell behind its
 * start and admits notes before its end. A cursor walks allEvents in order, so the list is
 * expected to be sorted by tick. Disposing subscription stops the updates.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import com.jakewharton.rxrelay2.PublishRelay
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.LinkedList

class EventScheduler(val allEvents: List<TimedNote>, ticks: Observable<Long>) {
    val activeEventsRelay = PublishRelay.create<List<TimedNote>>()
    val subscription : Disposable

    private val tickStep = 30L
    private val activeEvents = LinkedList<TimedNote>()
    /**
     * The window starts 16 steps (480 ticks) before zero and ends at 3840, so after the first tick
     * it spans -450 to 3870.
     */
    private var windowStart = -tickStep * 16
    private var windowEnd = 3840L
    private var nextIndex = 0

    init {
        subscription = ticks.subscribeNext {
            windowStart += tickStep
            windowEnd += tickStep
            var changed = false

            while (activeEvents.isNotEmpty() && activeEvents.first().tick < windowStart) {
                activeEvents.poll()
                changed = true
            }

            if (nextIndex < allEvents.size) {
                var event = allEvents[nextIndex]
                while (nextIndex < allEvents.size && event.tick < windowEnd) {
                    activeEvents.add(event)
                    nextIndex++
                    if (nextIndex < allEvents.size) {
                        event = allEvents[nextIndex]
                    }
                    changed = true
                }
            }

            if (changed) {
                // A copy is sent, so later changes to the internal list do not reach subscribers.
                activeEventsRelay.accept(activeEvents.toList())
            }
        }
    }
}
