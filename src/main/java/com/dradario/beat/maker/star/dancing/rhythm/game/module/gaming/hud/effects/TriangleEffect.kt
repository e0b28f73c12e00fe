/*
 * Draws a 60-wide bar rising from the anchor, capped by a 16-high triangle, with its height
 * growing from 64 to 260 over 500; all three colours fade out over the last tenth.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Vector2

class TriangleEffect(topColor: Color, private val triangleBottomColor: Color, private val bottomColor: Color, anchor: Vector2)
    : ShapeEffect(topColor, anchor, 60f, 64f, 60f,
        260f, 500L) {
    private val triangleHeight = 16f
    private var height = 64f
    private val leftX = anchor.x - startWidth / 2f
    private val rightX = anchor.x + startWidth / 2f
    /**
     * Starting alphas, so each fade step scales the originals instead of compounding on values
     * already faded.
     */
    private val alphas = floatArrayOf(color.a, bottomColor.a, triangleBottomColor.a)

    override fun advance(delta: Long) {
        super.advance(delta)
        val progress = progress
        // Progress 0.5 gives 64 + 196 × 0.5 = 162.
        height = endHeight + (startHeight - endHeight) * progress
        // Fade out during the last 10% of the effect
        if (progress > 0.9f) {
            // Progress 0.95 gives half of each starting alpha.
            val alpha = (1f - progress) / 0.100000024f
            color.a = alphas[0] * alpha
            bottomColor.a = alphas[1] * alpha
            triangleBottomColor.a = alphas[2] * alpha
        }
    }

    override fun draw(shapeRenderer: ShapeRenderer) {
        // The triangle sits on the rectangle's top edge, its apex 16 units beyond it at anchor.x.
        shapeRenderer.triangle(leftX, anchor.y + height, anchor.x, anchor.y + height + triangleHeight, rightX, anchor.y + height,
                triangleBottomColor, color, triangleBottomColor)
        // The bottom edge is in bottomColor and the top edge in triangleBottomColor, matching the
        // triangle's base.
        shapeRenderer.rect(leftX, anchor.y, endWidth, height, bottomColor, bottomColor, triangleBottomColor, triangleBottomColor)
    }
}
