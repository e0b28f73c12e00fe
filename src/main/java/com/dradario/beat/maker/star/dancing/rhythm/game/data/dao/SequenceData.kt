/*
 * Wraps nested integer sequences and exposes the given list as sequences.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

class SequenceData(
        data: List<List<Int>>
) {
    val sequences: List<List<Int>> = data
}
