/*
 * Builds, for each segment number in the sequence, a table from pad index to note number, giving
 * pads the segment's notes in ascending order. Notes 50, 38 and 42 map pads 0, 1 and 2 to 38, 42
 * and 50, and leave pad 3 unmapped. More than four notes in a segment throws.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.SequencedMidiFile

class PadToNoteMapper(
        sequence: List<Int>,
        private val sequencedMidiFile: SequencedMidiFile
) {
    val noteMap = hashMapOf<Int, HashMap<Int, Int>>()

    init {
        var segIndex: Int = -1
        for (segNumber in sequence) {
            // Only an adjacent repeat is skipped; a segment that recurs later is rebuilt.
            if (segNumber != segIndex) {
                val distinctNotes = sequencedMidiFile.getDistinctNoteNumbers(segNumber)
                if (distinctNotes.size > 4) {
                    throw IllegalStateException("Where is more than 4 notes to play")
                }
                noteMap[segNumber] = hashMapOf<Int, Int>()
                // pads are assigned to the segment's notes in ascending order
                val sortedNotes = distinctNotes.sorted()
                for (i in sortedNotes.indices) {
                    noteMap[segNumber]!![i] = sortedNotes[i]
                }
                segIndex = segNumber
            }
        }
    }
}
