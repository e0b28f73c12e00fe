/*
 * Base for effects drawn with a SpriteBatch: it passes the colour, anchor and sizes up to
 * ColoredEffect with a fixed duration of 500, and leaves draw to each subclass.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2

abstract class BatchEffect(color: Color,
                           anchor: Vector2,
                           endWidth: Float, endHeight: Float,
                           startWidth: Float, startHeight: Float)
    : ColoredEffect(color, anchor, endWidth, endHeight, startWidth, startHeight, 500L) {
    abstract fun draw(batch: SpriteBatch)
}
