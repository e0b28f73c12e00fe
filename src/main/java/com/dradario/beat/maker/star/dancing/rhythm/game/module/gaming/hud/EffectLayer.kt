/*
 * Holds short-lived HUD effects above the play area: outline flashes drawn with a ShapeRenderer
 * and text labels drawn with a SpriteBatch. Callers add effects at an x offset, and every position
 * is measured from the layer's y and height. Each frame, advance passes the elapsed seconds to
 * every effect, and the shared helper removes each effect once it reports finished. render and
 * draw only walk the current lists, so a finished effect stays on screen until the next advance
 * removes it.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Vector2
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects.BatchEffect
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects.ColoredEffect
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects.OutlineBoxEffect
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects.ShapeEffect
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects.TextEffect

class EffectLayer(
    y: Float,
    width: Float,
    height: Float,
    val cellColorProvider: ColorProvider,
    private val font: BitmapFont
) : Shape(0.0f, y, width, height) {

    val flashes = mutableListOf<ShapeEffect>()
    val labels = mutableListOf<BatchEffect>()
    /**
     * This must be assigned before any read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cellOffsets: FloatArray

    /**
     * One layout is reused for every label, and its width and height are read right after setText
     * in addLabel.
     */
    private val layout = GlyphLayout()

    companion object {
        // Converts seconds to whole milliseconds by truncation, so a 0.0166 s frame advances
        // effects by 16 ms.
        fun <T : ColoredEffect> advance(delta: Float, list: MutableList<T>) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val effect = iterator.next()
                effect.advance((delta * 1000f).toLong())
                if (effect.isFinished) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is being walked.
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Flashes and labels are advanced by the same delta, so both lists age together.
     */
    fun advance(delta: Float) {
        advance(delta, flashes)
        advance(delta, labels)
    }

    /**
     * Draws in insertion order, so a later flash paints over an earlier one.
     */
    fun render(shapeRenderer: ShapeRenderer) {
        for (flash in flashes) {
            flash.draw(shapeRenderer)
        }
    }

    fun draw(batch: SpriteBatch) {
        for (label in labels) {
            label.draw(batch)
        }
    }

    /**
     * Two outline effects are stacked on the same centre point, y + height / 2, with different sizes
     * and durations.
     */
    fun addFlash(offsetX: Float, color: Color) {
        flashes.add(
            OutlineBoxEffect(
                color,
                Vector2(offsetX, y + height / 2),
                150f,
                58f, 56f,
                0f,
                350,
                0f
            )
        )
        flashes.add(
            OutlineBoxEffect(
                color,
                Vector2(offsetX, y + height / 2),
                118f,
                48f,
                320f,
                134f,
                500,
                8f
            )
        )
    }

    fun addLabel(offsetX: Float, offsetY: Float, targetOffset: Float, text: String, color: Color) {
        // Measures the text with this layer's font, which gives the starting size of the label.
        layout.setText(font, text)
        // The second size is 1.2 times the measured text, e.g. 100 wide becomes 120. The label
        // starts at y + height + offsetY and targets y + height + targetOffset.
        labels.add(
            TextEffect(
                color,
                Vector2(offsetX, y + height + offsetY),
                layout.width,
                layout.height,
                layout.width * 1.2f,
                layout.height * 1.2f,
                font,
                text,
                y + height + targetOffset
            )
        )
    }
}
