/*
 * Judges pad presses against scheduled notes and sounds a sample for each. Scheduler events and
 * the tick stream combine into the notes near the current tick. Each press on padsClickedRelay
 * takes the latest of those plus the tick, judges the earliest unplayed note the pad maps to, and
 * pushes exactly one Hit to hitResults. withLatestFrom drops presses made before both streams have
 * emitted.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.SamplePlayer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.EventScheduler
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.TimedNote
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3

class HitProcessor(
        samplePlayer: SamplePlayer,
        processedTicks: Observable<Long>,
        val eventScheduler: EventScheduler,
        val sequence: List<Int>,
        private val padToNoteMapper: PadToNoteMapper,
        private val hitWindows: HitWindows
) {
    val padsClickedRelay = PublishRelay.create<Int>()
    val hitResults = PublishRelay.create<Hit>()
    val subscription: Disposable

    init {
        // Re-filtered on each scheduler or tick emission, keeping notes within ±150 ticks
        // (goodSpan 5 × 30) of the tick.
        val activeNotes = Observable.combineLatest(eventScheduler.activeEventsRelay, processedTicks, BiFunction<List<TimedNote>, Long, List<TimedNote>> { events, tick ->
            events.filter({ note ->
                hitWindows.windowAround(tick, hitWindows.goodSpan).contains(note.tick)
            })

        })
        val hitPublish = padsClickedRelay.withLatestFrom(activeNotes, processedTicks, Function3<Int, List<TimedNote>, Long, Unit> { pad, activeList, tickNumber ->

            val noteNumbersInWindow = HashSet<Int>(2)

            // Candidates come from the segments at both window edges. At tick 11500 the edges
            // 11350 and 11650 fall in segments 0 and 1. At tick 4000 both edges lie in segment 0,
            // so the set holds one note.
            val windowStart = tickNumber - hitWindows.windowTicks
            val windowEnd = tickNumber + hitWindows.windowTicks
            val prevSegmentIndex = TickSource.Segment.segmentIndexAt(windowStart)
            if (prevSegmentIndex >= 0) {
                noteFor(pad, prevSegmentIndex)?.let { noteNumbersInWindow.add(it) }
            }
            val nextSegmentIndex = TickSource.Segment.segmentIndexAt(windowEnd)
            if (nextSegmentIndex < sequence.size) {
                noteFor(pad, nextSegmentIndex)?.let { noteNumbersInWindow.add(it) }
            }
            val fullWindowNotes = noteNumbersInWindow.toList()

            var noteJudged = false
            // One press judges one note: the earliest unplayed match in the window.
            for (note in activeList.sortedWith(TickComparator())) {
                if (fullWindowNotes.contains(note.noteNumber) && !note.played) {
                    Logger2.debug("samplePlayed userPlay $pad, note ${note.noteNumber}, noteTick ${note.tick} tickNumber $tickNumber ")
                    samplePlayer.playSample(note.noteNumber + 1)
                    val noteTick = note.tick
                    // Perfect is checked first: a note 60 ticks off is perfect, one 120 off is
                    // good, and one beyond 150 of this tick is a miss.
                    val hit: Hit = when {
                        hitWindows.windowAround(tickNumber, hitWindows.perfectSpan).contains(noteTick) -> {
                            PerfectHit(note, pad)
                        }
                        hitWindows.windowAround(tickNumber, hitWindows.goodSpan).contains(noteTick) -> {
                            GoodHit(note, pad)
                        }
                        else -> MissHit(pad)
                    }
                    // A miss leaves the note unplayed, so a later press can still claim it.
                    note.played = hit !is MissHit
                    hitResults.accept(hit)
                    noteJudged = true
                    break
                }
            }
            // With no match, the pad still sounds its note for the current segment, and the press
            // counts as a miss.
            if (!noteJudged) {

                // After the last segment, at the track's end, there is no note to sound.
                val curSegmentIndex = TickSource.Segment.segmentIndexAt(tickNumber)
                if (curSegmentIndex < sequence.size) {
                    noteFor(pad, curSegmentIndex)?.apply {
                        samplePlayer.playSample(this + 1)
                    }
                }
                hitResults.accept(MissHit(pad))
            }
        })
        subscription = hitPublish.subscribe()
    }

    /**
     * Ends hit processing and the window of active notes.
     */
    fun stop() {
        subscription.dispose()
        eventScheduler.subscription.dispose()
    }

    /**
     * Returns null when the segment has no table or the pad has no note in it; segIndex must be a
     * valid index into sequence.
     */
    internal fun noteFor(pad: Int, segIndex: Int): Int? {
        val segNumber = sequence[segIndex]
        return padToNoteMapper.noteMap[segNumber]?.get(pad)
    }
}
