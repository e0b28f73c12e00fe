/*
 * Maps grid cells to HUD colours from fixed tables. A cell with a note picks one of four palettes
 * by its index, from the accent set once it has been played. A cell without a note picks one of
 * two special palettes. Gradients use the same four-slot index. Integer lookups return silver, the
 * default, for negative values.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.Color
import com.dradario.beat.maker.star.dancing.rhythm.game.module.*
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.PatternGrid

class DefaultColorProvider : ColorProvider {

    override val defaultColor: Color
        get() = silver

    private val normalPalettes = listOf(
        CellPalette(yellow, brown),
        CellPalette(lime, olive),
        CellPalette(sky, blue),
        CellPalette(magenta, purple)
    )

    private val activePalettes = listOf(
        CellPalette(yellowAccent, yellowAccent),
        CellPalette(limeAccent, limeAccent),
        CellPalette(skyAccent, skyAccent),
        CellPalette(magentaAccent, magentaAccent)
    )

    private val specialPalettes = listOf(
        CellPalette(indigo, darkIndigo),
        CellPalette(darkOlive, blackGreen)
    )

    private val gradients = listOf(
        yellowFaint to yellowClear,
        limeFaint to limeClear,
        skyFaint to skyClear,
        magentaFaint to magentaClear
    )

    override fun getCellPalette(cell: PatternGrid.Cell): CellPalette = when {
        // The index must be in 0..3 for both lists; any other value makes the list lookup throw.
        cell.note != null -> if (cell.isPlayed) activePalettes[cell.index] else normalPalettes[cell.index]
        // Cells without a note ignore index and alternate by part parity. A negative odd part gives
        // -1 for % 2, so it takes the second palette.
        cell.part % 2 == 0 -> specialPalettes[0]
        else -> specialPalettes[1]
    }

    override fun getCellGradient(cell: PatternGrid.Cell): Pair<Color, Color> {
        // Uses the index whether or not the cell has a note, so the index must also be in 0..3
        // here.
        return gradients[cell.index]
    }

    /**
     * Any negative value gives the default colour, 0..3 give the four highlights (for example, 2
     * gives skyHighlight), and 4 or more throws.
     */
    override fun getCellColor(cell: Int): Color = when (cell) {
        in Int.MIN_VALUE..-1 -> defaultColor
        0 -> yellowHighlight
        1 -> limeHighlight
        2 -> skyHighlight
        3 -> magentaHighlight
        else -> throw IllegalArgumentException("There is no color for cell $cell")
    }

    /**
     * The border colour comes first and the fill colour second; active palettes use one colour for
     * both.
     */
    class CellPalette(val borderColor: Color, val fillColor: Color)
}
