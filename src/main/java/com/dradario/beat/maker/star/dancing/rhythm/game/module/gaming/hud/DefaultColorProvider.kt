package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.Color
import com.dradario.beat.maker.star.dancing.rhythm.game.module.ColorPalette
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.PatternGrid

class DefaultColorProvider : ColorProvider {

    override val defaultColor: Color
        get() = ColorPalette.SILVER

    /**
     * All palette and gradient lists are indexed by cell.index in the order yellow, lime, sky,
     * magenta. An index outside 0..3 throws IndexOutOfBoundsException.
     */
    private val normalPalettes = listOf(
        CellPalette(ColorPalette.YELLOW, ColorPalette.BROWN),
        CellPalette(ColorPalette.LIME, ColorPalette.OLIVE),
        CellPalette(ColorPalette.SKY, ColorPalette.BLUE),
        CellPalette(ColorPalette.MAGENTA, ColorPalette.PURPLE)
    )

    /**
     * Border and fill use the same accent colour.
     */
    private val activePalettes = listOf(
        CellPalette(ColorPalette.YELLOW_ACCENT, ColorPalette.YELLOW_ACCENT),
        CellPalette(ColorPalette.LIME_ACCENT, ColorPalette.LIME_ACCENT),
        CellPalette(ColorPalette.SKY_ACCENT, ColorPalette.SKY_ACCENT),
        CellPalette(ColorPalette.MAGENTA_ACCENT, ColorPalette.MAGENTA_ACCENT)
    )

    private val specialPalettes = listOf(
        CellPalette(ColorPalette.INDIGO, ColorPalette.DARK_INDIGO),
        CellPalette(ColorPalette.DARK_OLIVE, ColorPalette.BLACK_GREEN)
    )

    private val gradients = listOf(
        ColorPalette.YELLOW_FAINT to ColorPalette.YELLOW_CLEAR,
        ColorPalette.LIME_FAINT to ColorPalette.LIME_CLEAR,
        ColorPalette.SKY_FAINT to ColorPalette.SKY_CLEAR,
        ColorPalette.MAGENTA_FAINT to ColorPalette.MAGENTA_CLEAR
    )

    override fun getCellPalette(cell: PatternGrid.Cell): CellPalette = when {
        cell.note != null -> if (cell.isPlayed) activePalettes[cell.index] else normalPalettes[cell.index]
        // Cells without a note ignore index and alternate by pad parity. A negative odd pad gives
        // -1 for % 2, so it takes the second palette.
        cell.pad % 2 == 0 -> specialPalettes[0]
        else -> specialPalettes[1]
    }

    override fun getCellGradient(cell: PatternGrid.Cell): Pair<Color, Color> {
        return gradients[cell.index]
    }

    /**
     * Any negative cell returns defaultColor, and anything above 3 throws.
     */
    override fun getCellColor(cell: Int): Color = when (cell) {
        in Int.MIN_VALUE..-1 -> defaultColor
        0 -> ColorPalette.YELLOW_HIGHLIGHT
        1 -> ColorPalette.LIME_HIGHLIGHT
        2 -> ColorPalette.SKY_HIGHLIGHT
        3 -> ColorPalette.MAGENTA_HIGHLIGHT
        else -> throw IllegalArgumentException("There is no color for cell $cell")
    }

    class CellPalette(val borderColor: Color, val fillColor: Color)
}
