package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

import com.c.a.a.a.a.g
import com.c.a.a.a.a_2
import com.c.a.a.a.b_2
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import kotlin.math.max

class SequencedMidiFile(
        private val original: a_2,
        private val sequence: List<Int>) {


    /**
     * 4 * 128 * 15 = 7680 ticks per part.
     */
    private val partSizeInTicks: Long  = 4L * 128L * 15L

    val notes: List<g>

    val sequenceNotes: List<TimedNote>

    private val notesByPart: Map<Int, List<g>>

    val lengthInTicks: Long

    init {
        // The last two tracks are read: the second-last for notes, the last for sequenceNotes.
        if (original.a() < 2) throw IllegalArgumentException("Not enough tracks in midi file")

        val lastPartIndex = sequence.lastOrNull()

        Logger2.debug(TAG, "file LENGTH ${original.b()}")
        Logger2.debug(TAG, "partSizeInTicks $partSizeInTicks")

        // An empty sequence has no last part, so it is rejected.
        if (lastPartIndex == null) throw IllegalArgumentException("Corrupted midi file")

        // lastPartIndex + 1 parts are requested, so every index up to the last part in sequence
        // gets a key.
        notes = notesFromSecondLastTrack(lastPartIndex)

        notesByPart = splitTrackIntoParts(original.c()[original.a()-1], partSizeInTicks, lastPartIndex + 1)

        sequenceNotes = collectSequenceNotes()
                .map { TimedNote(it.b(), it.d()) }

        // Throws if either list is empty.
        val lengthInTicks = max(notes.last().b(), sequenceNotes.last().tick)


        // Removes the 3840-tick lead-in, rounds up to whole parts, then adds it back. Example:
        // 20000 gives 16160, rounded up to 3 * 7680 = 23040, so the length is 26880.
        val calculated = lengthInTicks  - 3840L
        val finalLength = if (calculated % partSizeInTicks == 0L) {
            calculated / partSizeInTicks
        } else {
            (calculated / partSizeInTicks) + 1L
        }.let { it * partSizeInTicks }

        this.lengthInTicks = finalLength + 3840L
        Logger2.debug("lengthInTicks : ${this.lengthInTicks}")
    }

    private fun notesFromSecondLastTrack(partCount: Int): List<g> {
        val notesByPart = splitTrackIntoParts(original.c()[original.a()-2], partSizeInTicks, partCount + 1)
        val notes = ArrayList<g>()

        for (i in sequence.indices) {
            val notesInPart = notesByPart[sequence[i]]
            if (notesInPart != null) {
                appendShifted(notes, notesInPart, i)
            }
        }
        return notes
    }

    fun getDistinctNoteNumbers(partIndex: Int): List<Int> {
        return notesByPart[partIndex]?.map { it.d() }?.distinct() ?:
                throw IllegalArgumentException("Wrong sequence number $partIndex")
    }

    private fun collectSequenceNotes(): List<g> {
        val notes = ArrayList<g>()

        for (i in sequence.indices) {
            val notesInPart = notesByPart[sequence[i]]
            if (notesInPart != null) {
                appendShifted(notes, notesInPart, i)
            }
        }

        return notes
    }

    private fun appendShifted(target: MutableList<g>, source: List<g>, index: Int) {
        source.forEach {
            // The tick is reduced modulo the part size, moved to the slot's part, and given the
            // 3840 lead-in. Example: slot 2 with b() 8000 gives 15360 + 320 + 3840 = 19520.
            val absoluteTime = (index * partSizeInTicks + it.b()%partSizeInTicks) + 3840L
            target += g(absoluteTime, it.a(), it.d(), it.e())
        }
    }

    companion object {
        private val TAG = "SequencedMidiFile"
        private fun splitTrackIntoParts(track: b_2, partSize: Long, partCount: Int): Map<Int, List<g>> {
            Logger2.debug(TAG, "Track lengthInTicks: ${track.b()} ")
            // Makes enough parts to cover the whole track. Example: b() 20000 gives 20000 / 7680 +
            // 1 = 3 parts.
            val actualParts = max(partCount, (track.b()/partSize).toInt() + 1)
            Logger2.debug(TAG, "Track parts: $partCount, actualParts: $actualParts")
            return (0..actualParts-1 )
                    .map { it to ArrayList<g>() }
                    .toMap()
                    .apply {
                        track.a()
                                .filterIsInstance<g>()
                                .filter { it.d() <= 31 }
                                .forEach {
                                    val partIndex = (it.b() / partSize).toInt()
                                    // Any event past the last part is skipped.
                                    if (partIndex < actualParts) {
                                        this[partIndex]?.add(it)
                                    }
                                }
                    }
        }
    }

}
