/*
 * A miss of type 0 on the given pad, carrying no note.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

class MissHit(pad: Int) : Hit(null, 0, pad)
