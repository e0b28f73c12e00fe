/*
 * A single shared result of type 0, with no note and pad -1.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

object SkipHit : Hit(null, 0, -1)
