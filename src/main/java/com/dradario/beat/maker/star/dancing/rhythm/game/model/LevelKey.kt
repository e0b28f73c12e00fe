/*
 * Identifies a level by pack name and number. As a plain class, its equality is by reference.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.model

class LevelKey(val packName: String, val level: Int)
