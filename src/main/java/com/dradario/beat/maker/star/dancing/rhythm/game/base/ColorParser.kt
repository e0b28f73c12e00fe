/*
 * Wraps Color.parseColor so that a bad colour string falls back to a default instead of throwing.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.base

import android.graphics.Color

object ColorParser {

    /**
     * Colour of a "#RRGGBB" / "#AARRGGBB" (or named) string; defaultColor when it is empty or
     * does not parse.
     */
    fun parseColorOrDefault(color: String, defaultColor: Int): Int = try {
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        defaultColor
    } catch (e: StringIndexOutOfBoundsException) {
        // parseColor reads the first character before any check, so an empty string ends up here.
        defaultColor
    }
}
