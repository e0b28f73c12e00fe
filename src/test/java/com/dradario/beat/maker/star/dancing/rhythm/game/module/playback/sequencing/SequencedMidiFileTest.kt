/*
 * SequencedMidiFile cuts a two-track MIDI file into parts of 7680 ticks and lays them out after a
 * 3840-tick lead-in, in the order given. Backing notes come from the first track and player notes
 * from the second. The companion's midiFile builds such files in memory and is also used by
 * HitProcessorTest.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import android.app.Application
import midi.MidiFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SequencedMidiFileTest {

    @Test
    fun partsAreLaidOutBySequenceAfterTheLeadIn() {
        // backing: part 0 note 5 at 0, part 1 note 6 at 7680; player: part 0 notes 1 and 2, part 1 note 3
        val file = midiFile(
            listOf(0L to 5, 7680L to 6),
            listOf(0L to 1, 480L to 2, 7680L + 960L to 3, 100L to 40)
        )
        // Order [1, 0] puts part 1 first, then part 0.
        val sequenced = SequencedMidiFile(file, listOf(1, 0))

        // Note 3 sits 960 ticks into part 1, which now comes first, so at 3840 + 960; notes 1 and
        // 2 of part 0 follow one part later. The note 40 at tick 100 is not among the sequenced
        // player notes.
        assertEquals(listOf(3840L + 960L to 3, 3840L + 7680L to 1, 3840L + 7680L + 480L to 2),
            sequenced.sequenceNotes.map { it.tick to it.noteNumber })
        // Backing notes move with their parts the same way: 6 from part 1 first, then 5 from part
        // 0.
        assertEquals(listOf(3840L to 6, 3840L + 7680L to 5), sequenced.notes.map { it.tick to it.noteValue })
        // The distinct note numbers of part 0 are 1 and 2.
        assertEquals(listOf(1, 2), sequenced.getDistinctNoteNumbers(0))
        // Length is the lead-in plus two parts, 3840 + 15360 = 19200.
        assertEquals(3840L + 2 * 7680L, sequenced.lengthInTicks)
    }

    @Test
    fun aLastNoteOnAPartBoundaryKeepsItsPart() {
        // The second player note sits exactly at 7680, the first tick of part 1.
        val file = midiFile(listOf(0L to 5), listOf(0L to 1, 7680L to 2))
        val sequenced = SequencedMidiFile(file, listOf(0, 1))

        // the last player note sits at 3840 + 7680, the first tick of the second part
        assertEquals(3840L + 7680L, sequenced.sequenceNotes.last().tick)
        // The length still covers two parts, so the note at the boundary counts toward the second.
        assertEquals(3840L + 2 * 7680L, sequenced.lengthInTicks)
    }

    companion object {
        /** A format-1 MIDI file at 960 PPQ with one track of note-ons (tick to note) per list. */
        fun midiFile(vararg tracks: List<Pair<Long, Int>>): MidiFile {
            val out = ByteArrayOutputStream()
            // Header chunk: "MThd", length 6, format 1, the track count and a division of 960, all
            // big-endian.
            out.write("MThd".toByteArray()); int32(out, 6); int16(out, 1); int16(out, tracks.size); int16(out, 960)
            for (track in tracks) {
                val body = ByteArrayOutputStream()
                var last = 0L
                var first = true
                for ((tick, note) in track.sortedBy { it.first }) {
                    // Each event's time is its distance from the previous one, written as a
                    // variable-length number.
                    variable(body, tick - last)
                    last = tick
                    // the first event carries the status byte; later ones use running status
                    if (first) body.write(0x90)
                    first = false
                    // Note number, then velocity 100.
                    body.write(note); body.write(100)
                }
                // Each track closes with an end-of-track meta event 10 ticks after its last note.
                variable(body, 10); body.write(0xFF); body.write(0x2F); body.write(0)
                // The track chunk's length is its body size, so the body is built first.
                out.write("MTrk".toByteArray()); int32(out, body.size()); out.write(body.toByteArray())
            }
            return MidiFile(out.toByteArray().inputStream())
        }

        /**
         * Writes v as four bytes, most significant first.
         */
        private fun int32(out: ByteArrayOutputStream, v: Int) { for (s in intArrayOf(24, 16, 8, 0)) out.write(v shr s and 0xFF) }
        private fun int16(out: ByteArrayOutputStream, v: Int) { out.write(v shr 8 and 0xFF); out.write(v and 0xFF) }
        /**
         * Seven bits per byte, most significant group first, with the high bit set on all but the
         * last byte; 960 = 7 × 128 + 64 becomes 0x87, 0x40.
         */
        private fun variable(out: ByteArrayOutputStream, v: Long) {
            var bytes = listOf((v and 0x7F).toInt())
            var rest = v shr 7
            while (rest > 0) { bytes = listOf(((rest and 0x7F) or 0x80).toInt()) + bytes; rest = rest shr 7 }
            bytes.forEach { out.write(it) }
        }
    }
}
