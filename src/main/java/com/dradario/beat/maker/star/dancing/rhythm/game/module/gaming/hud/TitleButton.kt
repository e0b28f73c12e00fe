package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects.MultiplierEffect

class TitleButton(
    x: Float,
    height: Float,
    val topColor: Color,
    val bottomColor: Color,
    val textColor: Color,
    val font: BitmapFont
) : Shape(0.0f, x, height, 54.0f) {
    /**
     * Must be assigned before first read, or lateinit access throws.
     */
    lateinit var animation: MultiplierEffect
}
