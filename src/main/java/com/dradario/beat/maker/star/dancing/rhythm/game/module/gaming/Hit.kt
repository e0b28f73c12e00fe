package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.TimedNote

// type: 0 for a miss or skip, 1 for a good hit, 2 for a perfect hit
sealed class Hit(
        internal val note: TimedNote?,
        internal val type: Int,
        val pad: Int
)
