/*
 * Builds a playable arrangement from a MIDI file by cutting its last two tracks into fixed parts.
 * The parts named by sequence are laid out one after another after a 3840-tick lead-in. The
 * second-last track yields notes, and the last track yields sequenceNotes, which become TimedNote
 * values. Only NoteOn events with note values up to 31 are kept. Construction throws when the file
 * has fewer than two tracks or the sequence is empty.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import midi.event.NoteOn
import midi.MidiFile
import midi.MidiTrack
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import kotlin.math.max

class SequencedMidiFile(
        private val original: MidiFile,
        private val sequence: List<Int>) {


    /**
     * 4 * 128 * 15 = 7680 ticks per part, so the 3840-tick lead-in used below is half a part.
     */
    private val partSizeInTicks: Long  = 4L * 128L * 15L

    val notes: List<NoteOn>

    val sequenceNotes: List<TimedNote>

    private val notesByPart: Map<Int, List<NoteOn>>

    val lengthInTicks: Long

    init {
        if (original.trackCount < 2) throw IllegalArgumentException("Not enough tracks in midi file")

        val lastPartIndex = sequence.lastOrNull()

        Logger2.debug(TAG, "file LENGTH ${original.lengthInTicks}")
        Logger2.debug(TAG, "partSizeInTicks $partSizeInTicks")

        if (lastPartIndex == null) throw IllegalArgumentException("Corrupted midi file")

        notes = notesFromSecondLastTrack(lastPartIndex)

        // partCount is the last sequence entry plus one. Any other entry with no matching part is
        // skipped by the null checks in the collectors.
        notesByPart = splitTrackIntoParts(original.tracks[original.trackCount-1], partSizeInTicks, lastPartIndex + 1)

        sequenceNotes = collectSequenceNotes()
                .map { TimedNote(it.tick, it.noteValue) }

        // Each list ends with its latest note because slots are appended in increasing order, as
        // long as the track events are in tick order.
        val lengthInTicks = max(notes.last().tick, sequenceNotes.last().tick)


        // Removes the 3840-tick lead-in, takes whole parts up to and including the last note's
        // part, then adds it back. Example: 20000 gives 16160, in part 2, so 3 * 7680 = 23040 and
        // the length is 26880; a last note on a part's first tick keeps that part.
        val calculated = lengthInTicks  - 3840L
        val finalLength = ((calculated / partSizeInTicks) + 1L).let { it * partSizeInTicks }

        this.lengthInTicks = finalLength + 3840L
        Logger2.debug("lengthInTicks : ${this.lengthInTicks}")
    }

    private fun notesFromSecondLastTrack(lastPartIndex: Int): List<NoteOn> {
        // This is the same split as notesByPart but for the second-last track. The map is local,
        // so getDistinctNoteNumbers sees only last-track notes.
        val notesByPart = splitTrackIntoParts(original.tracks[original.trackCount-2], partSizeInTicks, lastPartIndex + 1)
        val notes = ArrayList<NoteOn>()

        // Slot i decides where part sequence[i] lands, so a repeated entry copies that part again.
        // Example: [0, 2, 0] places part 0 at slots 0 and 2.
        for (i in sequence.indices) {
            val notesInPart = notesByPart[sequence[i]]
            if (notesInPart != null) {
                appendShifted(notes, notesInPart, i)
            }
        }
        return notes
    }

    /**
     * Returns each note value of the last track's given part once, in first-seen order. It throws
     * only for an index outside the created parts.
     */
    fun getDistinctNoteNumbers(partIndex: Int): List<Int> {
        return notesByPart[partIndex]?.map { it.noteValue }?.distinct() ?:
                throw IllegalArgumentException("Wrong sequence number $partIndex")
    }

    /**
     * Lays out the last track's parts in sequence order, the same way notesFromSecondLastTrack
     * does for the second-last track.
     */
    private fun collectSequenceNotes(): List<NoteOn> {
        val notes = ArrayList<NoteOn>()

        for (i in sequence.indices) {
            val notesInPart = notesByPart[sequence[i]]
            if (notesInPart != null) {
                appendShifted(notes, notesInPart, i)
            }
        }

        return notes
    }

    private fun appendShifted(target: MutableList<NoteOn>, source: List<NoteOn>, index: Int) {
        source.forEach {
            // The tick is reduced modulo the part size, moved to the slot's part, and given the
            // 3840 lead-in. Example: slot 2 with tick 8000 gives 15360 + 320 + 3840 = 19520.
            val absoluteTime = (index * partSizeInTicks + it.tick%partSizeInTicks) + 3840L
            target += NoteOn(absoluteTime, it.channel, it.noteValue, it.velocity)
        }
    }

    companion object {
        private val TAG = "SequencedMidiFile"
        /**
         * Keys 0 to actualParts - 1 always exist, each with a possibly empty list.
         */
        private fun splitTrackIntoParts(track: MidiTrack, partSize: Long, partCount: Int): Map<Int, List<NoteOn>> {
            Logger2.debug(TAG, "Track lengthInTicks: ${track.lengthInTicks} ")
            // Makes enough parts to cover the whole track. Example: length 20000 gives 20000 / 7680 +
            // 1 = 3 parts.
            val actualParts = max(partCount, (track.lengthInTicks/partSize).toInt() + 1)
            Logger2.debug(TAG, "Track parts: $partCount, actualParts: $actualParts")
            return (0..actualParts-1 )
                    .map { it to ArrayList<NoteOn>() }
                    .toMap()
                    .apply {
                        track.events
                                .filterIsInstance<NoteOn>()
                                .filter { it.noteValue <= 31 }
                                .forEach {
                                    // Example: tick 8000 falls in part 1, since 8000 / 7680 = 1.
                                    val partIndex = (it.tick / partSize).toInt()
                                    if (partIndex < actualParts) {
                                        this[partIndex]?.add(it)
                                    }
                                }
                    }
        }
    }

}
