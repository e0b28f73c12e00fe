package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.*

class ScoreLabel(x: Float, y: Float, val font: BitmapFont) : Shape(x, y, 0f, 76f) {
    /**
     * layout is rebuilt from the text whenever text is assigned.
     */
    var text = "0"
        set(value) {
            field = value
            layout.setText(font, value)
        }
    val layout = GlyphLayout(font, text)

    override val width get() = layout.width + 100f

    /**
     * Subtracts the computed width from the base x, so the label's right edge stays at x.
     */
    override val x get() = super.x - width

    fun render(shapeRenderer: ShapeRenderer) {
        shapeRenderer.drawRoundedRect(x, y, width, height, 12f, slatePurple)
    }

    fun render(batch: SpriteBatch) {
        font.color = offWhite
        font.draw(batch, text, x + (width - layout.width) / 2f, y + (height + layout.height) / 2f)
    }
}
