/*
 * Draws a level progress bar, 12 units high and inset 16 from the left, as a track with a fill
 * painted over it.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.*

/**
 * Starts with 0 elapsed of a duration of 100.
 */
class LevelProgressBar(y: Float, width: Float) : Shape(16f, y, width, 12f) {
    var elapsed = 0L
    var duration = 100L

    // A track bar filled in proportion to elapsed / duration.
    fun render(shapeRenderer: ShapeRenderer) {
        shapeRenderer.color = grayBlue
        shapeRenderer.rect(x, y, width, height)
        shapeRenderer.color = aqua
        // The fill ratio is clamped to 0..1. Elapsed 30 of 120 fills a quarter of the width, and
        // elapsed past duration still fills only the full width.
        shapeRenderer.rect(x, y, width * (elapsed.toFloat() / duration).coerceIn(0f, 1f), height)
    }
}
