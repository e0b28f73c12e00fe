/*
 * Converts Room column values to and from single strings: MIDI name lists become comma-joined
 * text, lock types are stored by their lockName, and nested integer sequences become bracketed
 * text. Each pair is meant to round-trip, with parseSequences reading exactly the layout
 * sequencesToString writes.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import android.arch.persistence.room.TypeConverter
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.SequenceData
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType

object DbConverters {

    @TypeConverter
    @JvmStatic
    fun joinMidis(midis: List<String>): String {
        // Commas go only between items, so ["a","b","c"] becomes "a,b,c" and an empty list becomes
        // "". A list holding one empty string also gives "", which reads back as an empty list.
        return if (midis.isEmpty())
            ""
        else
            with(StringBuilder()) {
                for (i in 0 until midis.size - 1) {
                    append(midis[i])
                    append(",")
                }
                append(midis.last())
            }.toString()
    }

    @TypeConverter
    @JvmStatic
    fun splitMidis(str: String): List<String> {
        // The empty check keeps "" from becoming the one-element list [""]. An entry that contains
        // a comma reads back as several entries.
        return if (str.isEmpty()) emptyList() else str.split(",")
    }

    @TypeConverter
    @JvmStatic
    fun getAdsLockName(adsLock: LockType): String {
        return adsLock.lockName
    }

    @TypeConverter
    @JvmStatic
    fun toAdsLock(adsLockName: String): LockType {
        return LockType.fromValue(adsLockName)
    }

    @TypeConverter
    @JvmStatic
    fun sequencesToString(sequences: SequenceData): String {
        // Each comma is appended only when hasNext is true, so [[1,2],[3]] gives "[[1,2],[3]]" and
        // an empty outer list gives "[]".
        return with(StringBuilder()) {
            append("[")
            val sequenceIterator = sequences.sequences.listIterator()
            while (sequenceIterator.hasNext()) {
                append("[")
                val levelIterator = sequenceIterator.next().listIterator()
                while (levelIterator.hasNext()) {
                    append(levelIterator.next())
                    if (levelIterator.hasNext()) {
                        append(",")
                    }
                }
                append("]")
                if (sequenceIterator.hasNext()) {
                    append(",")
                }
            }
            append("]")
        }.toString()
    }

    // Reads the "[[1,2],[3,4]]" form written by sequencesToString
    @TypeConverter
    @JvmStatic
    fun parseSequences(sequencesString: String): SequenceData {
        return with(mutableListOf<List<Int>>()) {
            // Strips every "[[" and "]]", so "[[1,2],[3,4]]" becomes "1,2],[3,4". Input with
            // neither, such as the "[]" written for no sequences, returns an empty SequenceData at
            // once.
            val separator =
                if (sequencesString.contains("""\[\[|]]""".toRegex())) {
                    sequencesString.replace("""\[\[|]]""".toRegex(), "")
                } else {
                    return@with SequenceData(this)
                }

            // Splitting on "],[" gives "1,2" and "3,4". Empty pieces are filtered out, so "[[]]"
            // reads back as one empty list. A level that is not an integer makes toInt throw
            // NumberFormatException.
            separator.split("],[").forEach { rawSeq ->
                val levels = rawSeq.split(",").filter { it.isNotEmpty() }
                val seq = mutableListOf<Int>()
                levels.forEach { rawLevel ->
                    seq.add(rawLevel.toInt())
                }
                add(seq)
            }
            SequenceData(this)
        }
    }
}
