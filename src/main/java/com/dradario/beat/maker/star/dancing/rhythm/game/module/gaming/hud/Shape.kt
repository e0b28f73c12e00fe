package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

/**
 * Arguments are in the order x, y, width, height, and subclasses pass them by position.
 */
abstract class Shape(open val x: Float, val y: Float, open val width: Float, val height: Float)
