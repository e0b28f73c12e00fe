/*
 * A Shape at x = 0 that fills its rectangle with a vertical blend between two colours.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

class GradientRect(
    y: Float,
    width: Float,
    height: Float,
    private val startColor: Color,
    private val endColor: Color
) : Shape(0.0f, y, width, height) {

    fun draw(shapeRenderer: ShapeRenderer) {
        // ShapeRenderer takes corner colours in the order bottom-left, bottom-right, top-right,
        // top-left, so endColor is at the bottom and startColor is at the top.
        shapeRenderer.rect(x, y, width, height, endColor, endColor, startColor, startColor)
    }
}
