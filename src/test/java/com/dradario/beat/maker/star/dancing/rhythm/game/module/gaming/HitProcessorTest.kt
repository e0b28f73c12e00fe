/*
 * HitProcessor judges pad taps against the player notes of a sequenced file, with ticks pushed in
 * by hand. A one-part file built with SequencedMidiFileTest.midiFile feeds both an EventScheduler
 * and a PadToNoteMapper. Taps go in through padsClickedRelay, and each test reads the emitted
 * hits, the samples the stub player was asked for and the notes' played flags. playTo publishes
 * ticks every 30 from 0, so a tap is judged against the last tick published.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import android.app.Application
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.SamplePlayer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.EventScheduler
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.SequencedMidiFile
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.SequencedMidiFileTest
import com.jakewharton.rxrelay2.PublishRelay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HitProcessorTest {

    /**
     * One relay feeds both the scheduler and the processor, so both see the same clock.
     */
    private val ticks = PublishRelay.create<Long>()
    /**
     * Starts at -30 so the first tick playTo publishes is 0.
     */
    private var tick = -30L
    /**
     * Sample indexes asked of the stub player, in order; a second processor in one test adds to
     * the same list.
     */
    private val played = mutableListOf<Int>()
    // player notes 1 at 3840 + 960 = 4800 and 2 at 3840 + 1920 = 5760, one part
    private val file = SequencedMidiFile(
        SequencedMidiFileTest.midiFile(listOf(0L to 7), listOf(960L to 1, 1920L to 2)), listOf(0))
    private val processor = HitProcessor(object : SamplePlayer {
        override fun playSample(index: Int) { played += index }
    }, ticks, EventScheduler(file.sequenceNotes, ticks), listOf(0), PadToNoteMapper(listOf(0), file), HitWindows())
    /**
     * Subscribes when the test object is built, so no hit emitted later is missed.
     */
    private val hits = mutableListOf<Hit>().also { list -> processor.hitResults.subscribe { list += it } }

    private fun playTo(target: Long) {
        while (tick < target) { tick += 30; ticks.accept(tick) }
    }

    @Test
    fun tapsAreJudgedByTheirDistanceToTheNote() {
        // 4740 is 60 ticks before the note at 4800.
        playTo(4740)
        processor.padsClickedRelay.accept(0) // 60 ticks early: perfect
        playTo(5640)
        processor.padsClickedRelay.accept(1) // 120 ticks early: good
        processor.padsClickedRelay.accept(0) // its note was played already: miss
        processor.padsClickedRelay.accept(1) // within the perfect span of a played note: miss

        assertEquals(listOf(PerfectHit::class, GoodHit::class, MissHit::class, MissHit::class), hits.map { it::class })
        // Only the first two hits carry notes: note 1 at 4800 and note 2 at 5760.
        assertEquals(listOf(4800L to 1, 5760L to 2), hits.take(2).map { it.note!!.tick to it.note!!.noteNumber })
        assertEquals(listOf(0, 1, 0, 1), hits.map { it.pad })
        // the pad sounds its note each time (sample = note + 1)
        assertEquals(listOf(2, 3, 2, 3), played)
        // Both notes end up played: the first by the perfect tap, the second by the good one.
        assertTrue(file.sequenceNotes.all { it.played })
    }

    @Test
    fun aTapOutsideTheWindowLeavesTheNoteForLater() {
        // 4560 is 240 ticks before the note at 4800.
        playTo(4560)
        processor.padsClickedRelay.accept(0) // 240 ticks early: miss, the note stays unplayed
        playTo(4800)
        processor.padsClickedRelay.accept(0)

        // The note left unplayed by the early tap is still there for the tap at 4800, which lands
        // on it.
        assertEquals(listOf(MissHit::class, PerfectHit::class), hits.map { it::class })
    }

    @Test
    fun oneTapJudgesOneOfTwoCloseNotesOfItsPad() {
        // note 1 at 4800 and again at 4920, both in the window of a tap at 4860
        val close = SequencedMidiFile(SequencedMidiFileTest.midiFile(listOf(0L to 7), listOf(960L to 1, 1080L to 1)), listOf(0))
        // Shares the tick relay and the played list with the field processor, but taps go only to
        // this one.
        val closeProcessor = HitProcessor(object : SamplePlayer {
            override fun playSample(index: Int) { played += index }
        }, ticks, EventScheduler(close.sequenceNotes, ticks), listOf(0), PadToNoteMapper(listOf(0), close), HitWindows())
        val closeHits = mutableListOf<Hit>().also { list -> closeProcessor.hitResults.subscribe { list += it } }
        playTo(4860)
        closeProcessor.padsClickedRelay.accept(0)

        // The tap at 4860 is 60 ticks from both notes, and it yields one hit, not two.
        assertEquals(listOf(PerfectHit::class), closeHits.map { it::class })
        // A single entry shows only this processor's player sounded, with note 1 plus one.
        assertEquals(listOf(2), played)
        // The earlier note at 4800 is taken; the one at 4920 stays unplayed.
        assertEquals(listOf(true, false), close.sequenceNotes.map { it.played })
    }

    @Test
    fun aTapAtTheTracksEndIsAMiss() {
        // One part gives 3840 + 7680 = 11520, past both notes of the file.
        playTo(file.lengthInTicks)
        processor.padsClickedRelay.accept(2)

        assertEquals(listOf(MissHit::class), hits.map { it::class })
    }
}
