/*
 * Holds a multiplier label effect lasting 2500: it keeps the colours, text layout and sizes,
 * computes a fade-in and fade-out alpha from elapsed time, and draws a triangle whose tip position
 * the caller supplies.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.math.Vector2

class MultiplierEffect(val anchor: Vector2,
                       val size: Float,
                       height: Float,
                       val topColor: Color,
                       val bottomColor: Color,
                       val textColor: Color,
                       val font: BitmapFont,
                       val multiplierValue: String)
    : TimedEffect(2500L) {
    val halfHeight: Float = height / 2f
    val diameter: Float = size * 2f
    private val fadeDuration: Float = 1000f
    val topAlpha = topColor.a
    val textAlpha = textColor.a
    val layout = GlyphLayout(font, multiplierValue)

    // Fades in from the start and fades out once 56% of the duration has passed
    fun getAlpha(): Float {
        // Fade-in: elapsed 500 gives 0.5, and the value reaches 1 at 1000.
        val alpha: Float = if (progress < 0.56f) {
            elapsed / fadeDuration
        } else {
            // Fade-out starts at elapsed 1400 (0.56 × 2500): 1900 gives 0.5, and 2400 gives 0.
            1f - (elapsed - duration * 0.56f) / fadeDuration
        }
        // Clamping holds the result between 0 and 1, including the flat stretch between the two
        // fades.
        return if (alpha > 1f) 1f else if (alpha < 0f) 0f else alpha
    }

    fun drawTriangle(shapeRenderer: ShapeRenderer, tipX: Float) {
        // Tip at tipX on anchor.y; the base is vertical at anchor.x, size units above and below.
        shapeRenderer.triangle(
                tipX, anchor.y,
                anchor.x, anchor.y + diameter / 2f,
                anchor.x, anchor.y - diameter / 2f,
                topColor, topColor, topColor)
    }
}
