/*
 * Pairs a note number with its absolute tick and a mutable played flag.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing

class TimedNote(val tick: Long, val noteNumber: Int) {
    var played: Boolean = false
}
