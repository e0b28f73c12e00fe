package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout

class ScoreLabel(x: Float, y: Float, val font: BitmapFont) : Shape(x, y, 0f, 76f) {
    /**
     * layout is built once from this initial text and is not rebuilt when text is assigned.
     */
    var text = "0"
    val layout = GlyphLayout(font, text)

    override fun getHeight() = layout.b_3 + 100f

    /**
     * Subtracts the computed height from the base width.
     */
    override fun getWidth() = super.getWidth() - getHeight()
}
