/*
 * Converts 0–255 integer channels to libGDX's 0–1 floats, while alpha passes through unchanged.
 */
@file:JvmName("ColorFactory")

package com.dradario.beat.maker.star.dancing.rhythm.game.module

import com.badlogic.gdx.graphics.Color

fun fromRgba(red: Int, green: Int, blue: Int, alpha: Float): Color = Color(
    red / 255f,
    green / 255f,
    blue / 255f,
    alpha
)
