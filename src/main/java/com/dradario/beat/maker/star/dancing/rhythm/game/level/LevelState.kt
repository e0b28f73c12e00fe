/*
 * Immutable display state for one level row on the level screen.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.level

class LevelState(val index: Int,
                 val stars: Int,
                 val locked: Boolean,
                 val alreadySelected: Boolean)
