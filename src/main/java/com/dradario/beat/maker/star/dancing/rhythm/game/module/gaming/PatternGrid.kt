/*
 * Lays the player's notes out on rows of 240 ticks, with four cells per row, one per pad column.
 * Rows are first built from empty cells tagged with the pack index of their segment. Each note
 * then replaces the cell at its row and at the position of its note number in the segment's
 * ascending note list. Cells read played state from their note object, so later changes to
 * note.played show through.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.TimedNote
import com.jakewharton.rxrelay2.PublishRelay

class PatternGrid(
        val totalTicks: Long,
        playerEvents: List<TimedNote>,
        private val packSequence: List<Int>,
        private val segmentedPlayerNotes: Map<Int, List<Int>>
) {
    val rowTicks: Long = 240
    val skipHits = PublishRelay.create<SkipHit>()
    val rows = ArrayList<PatternGrid.Row>((totalTicks / rowTicks).toInt())
    var lastRow = -1

    init {
        buildRows()
        placeNotes(playerEvents)
    }

    private fun buildRows() {
        // The row count is truncated, so a trailing partial row is dropped.
        val rowCount = (totalTicks / rowTicks).toInt()
        for (rowIndex in 0..rowCount - 1) {
            val row = Row()
            val curTick = rowIndex * rowTicks
            // Each row takes the pack of the segment holding its first tick: row 40 (tick 9600) is
            // in segment 0, and row 48 (tick 11520) is in segment 1.
            val segIndex = TickSource.Segment.segmentIndexAt(curTick)
            val packIndex = packSequence[segIndex]
            for (i in 0..3) {
                val cell = Cell(-1, null, packIndex)
                row.cells.add(cell)
            }
            rows.add(row)
        }
    }

    private fun placeNotes(playerEvents: List<TimedNote>) {
        for (note in playerEvents) {
            val segIndex = TickSource.Segment.segmentIndexAt(note.tick)
            val packIndex = packSequence[segIndex]
            val notes = segmentedPlayerNotes[packIndex]?.sorted()

            notes ?: continue
            if (notes.size > 4) {
                throw IllegalStateException("There are more than 4 notes to play in a segment")
            }
            // A note at tick 5000 lands in row 20; every note tick must lie below rows.size × 240.
            val index = (note.tick / rowTicks).toInt()
            val cellIndex = notes.indexOfFirst { it == note.noteNumber }

            if (cellIndex == -1) {
                throw IllegalStateException("Can not find index for Note(tick = ${note.tick}, note value =${note.noteNumber})")
            }
            // A second note at the same row and column replaces the first.
            rows[index].cells.removeAt(cellIndex)
            rows[index].cells.add(cellIndex, Cell(cellIndex, note, packIndex))
        }
    }

    class Cell(val index: Int, val note: TimedNote?, val part: Int) {
        val isPlayed: Boolean
            get() {
                note?.let {
                    return it.played
                }
                return false
            }

        override fun toString(): String {
            val note = note?.noteNumber?.toString() ?: "empty"
            return "Cell: $note"
        }
    }

    class Row() {

        val cells = ArrayList<Cell>(4)

        // Creates a row pre-filled with four empty cells.
        constructor(marker: Byte) : this() {
            for (a in 0..3) {
                cells.add(Cell(a, null, 0))
            }
        }

        override fun toString(): String {
            val cellsString = StringBuilder()
            for (cell in cells) {
                cellsString.append(cell.toString() + ", ")
            }
            return "Row: $cellsString"
        }
    }
}
