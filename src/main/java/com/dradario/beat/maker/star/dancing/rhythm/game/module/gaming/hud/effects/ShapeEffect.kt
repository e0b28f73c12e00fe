/*
 * Base for effects drawn with a ShapeRenderer; unlike BatchEffect, it takes its duration from the
 * caller. Subclasses implement draw and may override advance to animate size and colour.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Vector2

abstract class ShapeEffect(color: Color,
                           anchor: Vector2,
                           endWidth: Float, endHeight: Float,
                           startWidth: Float, startHeight: Float,
                           duration: Long)
    : ColoredEffect(color, anchor, endWidth, endHeight, startWidth, startHeight, duration) {
    abstract fun draw(shapeRenderer: ShapeRenderer)
}
