package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2

class TextEffect(color: Color,
                 anchor: Vector2,
                 width: Float, endHeight: Float,
                 startWidth: Float, startHeight: Float,
                 private val font: BitmapFont,
                 private val text: String,
                 private val targetY: Float)
    : BatchEffect(color, anchor, width, endHeight, startWidth, startHeight) {
    private var width: Float = width
    private var posX = anchor.x
    private var posY = anchor.y

    override fun advance(delta: Long) {
        super.advance(delta)
        val progress = progress
        // Moves towards targetY for 90% of the effect, then scales and fades out
        if (progress < 0.9f) {
            // Linear over the first 90%: anchor.y 100, targetY 190, progress 0.45 gives 145.
            posY = anchor.y + (targetY - anchor.y) * (progress / 0.9f)
        } else {
            // Same 0.1 span as 1f - 0.9f, so this goes from 0 to 1 over the final 10%.
            val fadeProgress = (progress - 0.9f) / 0.100000024f
            width = endWidth + (startWidth - endWidth) * fadeProgress
            color.a = (1f - fadeProgress)
        }
        // Recomputed every step so the text stays centred on anchor.x while width changes.
        posX = anchor.x - width / 2f
    }

    override fun draw(batch: SpriteBatch) {
        // The font is passed in, so its data.scaleX value is saved and restored around this draw.
        val defScale = font.data.scaleX
        font.setColor(color)
        // Ratio is 1 while moving and reaches startWidth / endWidth at the end, e.g. 150 / 100 =
        // 1.5.
        font.data.setScale(width / endWidth)
        font.draw(batch, text, posX, posY)
        font.data.setScale(defScale)
    }
}
