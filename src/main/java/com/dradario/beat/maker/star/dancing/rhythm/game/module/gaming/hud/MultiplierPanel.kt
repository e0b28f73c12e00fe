/*
 * A full-width HUD band that flashes a multiplier text. animate replaces any running
 * MultiplierEffect, advance feeds it frame time, and the two render overloads draw the band and
 * the text from the effect's state. Nothing moves or draws until animate has run, and drawing
 * stops once the effect is finished.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Vector2
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects.MultiplierEffect

class MultiplierPanel(
    y: Float,
    width: Float,
    val topColor: Color,
    val bottomColor: Color,
    val textColor: Color,
    val font: BitmapFont
) : Shape(0.0f, y, width, 54.0f) {
    /**
     * Must be assigned before first read, or lateinit access throws.
     */
    lateinit var animation: MultiplierEffect

    /**
     * Starts a new panel showing text; the effect gets its own colour copies, since it fades them.
     */
    fun animate(text: String) {
        // With width 400, y 100 and height 54, the effect's anchor is (200, 127) and its size is
        // 27.
        animation = MultiplierEffect(Vector2(x + width / 2f, y + height / 2f), height / 2f, height,
                topColor.cpy(), bottomColor.cpy(), textColor.cpy(), font, text)
    }

    fun advance(delta: Float) {
        // Frame delta in seconds becomes whole milliseconds, truncated: 0.0167 s gives 16.
        if (::animation.isInitialized) animation.advance((delta * 1000f).toLong())
    }

    // A band across the screen with an arrow head at its centre, faded in and out by the effect.
    fun render(shapeRenderer: ShapeRenderer) {
        if (!::animation.isInitialized || animation.isFinished) return
        with(animation) {
            topColor.a = topAlpha * getAlpha()
            // ShapeRenderer takes corner colours bottom-left, bottom-right, top-right, top-left.
            // The band therefore fades horizontally from bottomColor at the left edge to topColor
            // at the anchor.
            shapeRenderer.rect(x, y, anchor.x - x, height, bottomColor, topColor, topColor, bottomColor)
            drawTriangle(shapeRenderer, anchor.x + size)
        }
    }

    fun render(batch: SpriteBatch) {
        if (!::animation.isInitialized || animation.isFinished) return
        with(animation) {
            textColor.a = textAlpha * getAlpha()
            font.color = textColor
            // libGDX draws text downward from y, so adding half the layout height centres it on
            // anchor.y. The text's right end stops size short of the anchor.
            font.draw(batch, layout, anchor.x - layout.width - size, anchor.y + layout.height / 2f)
        }
    }
}
