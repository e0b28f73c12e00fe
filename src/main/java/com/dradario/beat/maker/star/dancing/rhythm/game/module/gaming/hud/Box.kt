package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

/**
 * A plain Shape whose first argument is always 0f.
 */
class Box(x: Float, height: Float, y: Float) : Shape(0.0f, x, height, y)
