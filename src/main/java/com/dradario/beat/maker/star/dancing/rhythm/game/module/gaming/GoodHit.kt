/*
 * A good hit of type 1, recording the judged note and pad.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.TimedNote

class GoodHit(
        note: TimedNote,
        pad: Int
) : Hit(note, 1, pad)
