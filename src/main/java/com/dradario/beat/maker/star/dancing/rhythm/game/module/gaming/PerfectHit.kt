/*
 * A perfect hit of type 2, recording the judged note and pad.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.TimedNote

class PerfectHit(
        note: TimedNote,
        pad: Int
) : Hit(note, 2, pad)
