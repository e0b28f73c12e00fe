package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.ShapeDrawer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.PatternGrid
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.TickSource

/**
 * Lays out fixed-width cells in four columns; cells and activeCells start empty and are filled
 * from outside this class.
 */
class GridRenderer(
        x: Float, width: Float, height: Float,
        val cellHeight: Float,
        val totalHeight: Float,
        val tickProvider: TickSource,
        val playingGrid: PatternGrid,
        val cellColorProvider: ColorProvider
) : Shape(15f, x, width, height) {
    val cells = mutableListOf<Cell>()
    val activeCells = mutableListOf<Cell>()
    // Four columns separated by three 6-unit gaps
    val cellWidth = (width - 18f) / 4f
    /**
     * Row pitch is cellHeight plus a 6-unit gap, minus the final gap: 3 rows of 40 span 3*46-6 =
     * 132. No rows gives -6.
     */
    val totalSpan = playingGrid.rows.size * (cellHeight + 6f) - 6f
    /**
     * Truncates, so 250 / 40 gives 6 rows.
     */
    val rowCount = (totalHeight / cellHeight).toInt()

    fun drawCell(shapeRenderer: ShapeRenderer, cell: Cell) {
        val radius = 2f
        // Border is drawn first at full size, then the fill inset by 2 on each side covers its
        // interior, leaving a 2-unit edge.
        ShapeDrawer.drawRoundedRect(shapeRenderer, cell.posX, cell.posY, cellWidth, cellHeight, radius, cellColorProvider.getCellPalette(cell.cell).borderColor)
        ShapeDrawer.drawRoundedRect(shapeRenderer, cell.posX + 2f, cell.posY + 2f,
                cellWidth - 4f, cellHeight - 4f, radius,
                cellColorProvider.getCellPalette(cell.cell).fillColor)
    }

    class Cell(val posX: Float, val posY: Float, val cell: PatternGrid.Cell)
}
