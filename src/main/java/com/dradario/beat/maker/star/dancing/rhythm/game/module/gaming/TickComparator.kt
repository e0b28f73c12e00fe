/*
 * Orders timed notes by ascending tick, so the earliest note sorts first.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.TimedNote

class TickComparator : Comparator<TimedNote> {
    override fun compare(o1: TimedNote, o2: TimedNote): Int = compareValues(o1.tick, o2.tick)
}
