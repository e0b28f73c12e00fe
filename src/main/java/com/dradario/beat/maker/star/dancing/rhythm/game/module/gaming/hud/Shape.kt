package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

/**
 * Arguments are in the order width, x, height, y, and subclasses pass them by position.
 */
abstract class Shape(open val width: Float, val x: Float, open val height: Float, val y: Float)
