package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.drawRoundedRect
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.PatternGrid
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.TickSource

/**
 * Lays out fixed-width cells in four columns; update() fills cells (rows still to come, above the
 * hit line at y + totalHeight) and activeCells (rows that have reached it and scroll on down).
 */
class GridRenderer(
        y: Float, width: Float, height: Float,
        val cellHeight: Float,
        val totalHeight: Float,
        val tickProvider: TickSource,
        val playingGrid: PatternGrid,
        val cellColorProvider: ColorProvider
) : Shape(15f, y, width, height) {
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

    fun update() {
        cells.clear()
        activeCells.clear()
        val pitch = cellHeight + 6f
        val lineY = y + totalHeight
        // Row r reaches the hit line at tick r * rowTicks and moves one pitch per row of ticks.
        val rowsPassed = tickProvider.currentTick().toFloat() / playingGrid.rowTicks
        playingGrid.rows.forEachIndexed { r, row ->
            val posY = lineY + (r - rowsPassed) * pitch
            if (posY + cellHeight >= y && posY <= y + height) {
                row.cells.forEachIndexed { i, cell ->
                    val target = if (posY < lineY) activeCells else cells
                    target.add(Cell(x + i * (cellWidth + 6f), posY, cell))
                }
            }
        }
    }

    fun renderActiveBackground(shapeRenderer: ShapeRenderer) {
        activeCells.forEach { drawCell(shapeRenderer, it) }
    }

    fun renderInactiveBackground(shapeRenderer: ShapeRenderer) {
        cells.forEach { drawCell(shapeRenderer, it) }
    }

    fun drawCell(shapeRenderer: ShapeRenderer, cell: Cell) {
        val radius = 2f
        // Border is drawn first at full size, then the fill inset by 2 on each side covers its
        // interior, leaving a 2-unit edge.
        shapeRenderer.drawRoundedRect(cell.posX, cell.posY, cellWidth, cellHeight, radius, cellColorProvider.getCellPalette(cell.cell).borderColor)
        shapeRenderer.drawRoundedRect(cell.posX + 2f, cell.posY + 2f,
                cellWidth - 4f, cellHeight - 4f, radius,
                cellColorProvider.getCellPalette(cell.cell).fillColor)
    }

    class Cell(val posX: Float, val posY: Float, val cell: PatternGrid.Cell)
}
