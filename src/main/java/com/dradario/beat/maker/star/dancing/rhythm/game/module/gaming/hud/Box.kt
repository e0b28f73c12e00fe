/*
 * A Shape fixed at x = 0, with caller-chosen y, width and height.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

class Box(y: Float, width: Float, height: Float) : Shape(0.0f, y, width, height)
