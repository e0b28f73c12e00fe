package com.dradario.beat.maker.star.dancing.rhythm.game.base

import android.graphics.Color

object ColorParser {

    /**
     * An empty or unparseable colour string gives the default.
     */
    fun parseColorOrDefault(color: String, default: Int): Int = try {
        if (color.isEmpty()) default else Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        default
    }
}
