package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

class GradientRect(
    x: Float,
    height: Float,
    y: Float,
    private val startColor: Color,
    private val endColor: Color
) : Shape(0.0f, x, height, y) {

    fun draw(shapeRenderer: ShapeRenderer) {
        // endColor goes to the two bottom corners and startColor to the two top ones, giving a
        // vertical gradient.
        shapeRenderer.rect(width, x, height, y, endColor, endColor, startColor, startColor)
    }
}
