/*
 * Gives HUD colours: one looked up by an integer cell, and a palette and a gradient pair chosen
 * from a PatternGrid cell.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.Color
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.PatternGrid

interface ColorProvider {
    val defaultColor: Color

    fun getCellColor(cell: Int): Color

    fun getCellPalette(cell: PatternGrid.Cell): DefaultColorProvider.CellPalette

    fun getCellGradient(cell: PatternGrid.Cell): Pair<Color, Color>
}
