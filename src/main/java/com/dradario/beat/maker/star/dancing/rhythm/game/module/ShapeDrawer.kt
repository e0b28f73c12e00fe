/*
 * Extends libGDX ShapeRenderer with shapes drawn into the renderer's current batch.
 * drawRoundedRect passes one color to all four corners of drawRoundedRectGradient, which builds a
 * rounded rectangle from four corner circles and two crossing rectangles. drawArc emits a quarter
 * circle in the renderer's current color straight to the underlying vertex renderer, as line
 * segments or as fan triangles depending on the current shape type.
 */
@file:JvmName("ShapeDrawer")

package com.dradario.beat.maker.star.dancing.rhythm.game.module

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.MathUtils

/** Draws single color rounded rectangle. */
fun ShapeRenderer.drawRoundedRect(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    radius: Float,
    color: Color
) = drawRoundedRectGradient(x, y, width, height, radius, color, color, color, color)

/** Draws gradient colors rounded rectangle. */
fun ShapeRenderer.drawRoundedRectGradient(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    radius: Float,
    bottomLeftColor: Color,
    bottomRightColor: Color,
    topLeftColor: Color,
    topRightColor: Color
) {
    // Each corner circle uses only its own corner's color, so the corners are flat while the two
    // bands below blend.
    this.setColor(bottomLeftColor)
    this.circle(x+radius, y+radius, radius)
    this.setColor(bottomRightColor)
    this.circle(x+width-radius, y+radius, radius)
    this.setColor(topLeftColor)
    this.circle(x+radius, y+height-radius, radius)
    this.setColor(topRightColor)
    this.circle(x+width-radius, y+height-radius, radius)
    // This band spans the full width and is inset by radius at top and bottom, and the next is
    // inset at left and right; x=0, y=0, w=100, h=40, r=10 gives 100×20 at y=10 and 80×40 at x=10.
    // rect takes corner colors counterclockwise from bottom-left, hence topRight before topLeft.
    this.rect(x, y+radius, width, height-2f*radius, bottomLeftColor, bottomRightColor, topRightColor, topLeftColor)
    this.rect(x+radius, y, width-2f*radius, height, bottomLeftColor, bottomRightColor, topRightColor, topLeftColor)
}

fun ShapeRenderer.drawArc(x: Float, y: Float, radius: Float, start: Float) {
    var directionX: Float
    var directionY: Float
    // Segment count grows with the cube root of radius, at a quarter of six per circle: radius 8
    // gives 2·6·0.25 = 3, and radius 1 gives 1.5, truncated to 1.
    val segmentsPerCircle = (Math.cbrt(radius.toDouble()) * 6.0 * (90 / 360f)).toInt()
    // Keeping at least one segment stops the step below from dividing by zero.
    val arcSegments = Math.max(1, segmentsPerCircle)
    // a quarter turn split into equal steps
    val theta = MathUtils.HALF_PI / arcSegments
    // The step's cosine and sine are computed once, and each pass rotates the direction vector by
    // theta with the 2D rotation matrix, so the arc runs counterclockwise from start.
    val cs = MathUtils.cos(theta)
    val sn = MathUtils.sin(theta)
    // degrees to radians
    val angle = start * MathUtils.degreesToRadians
    directionX = radius * MathUtils.cos(angle)
    directionY = radius * MathUtils.sin(angle)
    // The current color is packed once and attached to every vertex.
    val color = this.color.toFloatBits()
    // Line mode writes each segment as its own start–end vertex pair, so interior rim points are
    // emitted twice.
    if (this.currentType === ShapeRenderer.ShapeType.Line) {
        this.renderer.color(color)
        this.renderer.color(color)
        var i = 0
        while (i < arcSegments) {
            this.renderer.color(color)
            this.renderer.vertex(x + directionX, y + directionY, 0f)
            val newDirectionX = directionX * cs - directionY * sn
            val newDirectionY = directionX * sn + directionY * cs
            directionX = newDirectionX
            directionY = newDirectionY
            this.renderer.color(color)
            this.renderer.vertex(x + directionX, y + directionY, 0f)
            i++
        }
        this.renderer.color(color)
    } else {
        // Filled mode writes one triangle per segment: center, current rim point, rotated rim
        // point.
        var i = 0
        while (i < arcSegments) {
            this.renderer.color(color)
            this.renderer.vertex(x, y, 0f)
            this.renderer.color(color)
            this.renderer.vertex(x + directionX, y + directionY, 0f)
            val newDirectionX = directionX * cs - directionY * sn
            val newDirectionY = directionX * sn + directionY * cs
            directionX = newDirectionX
            directionY = newDirectionY
            this.renderer.color(color)
            this.renderer.vertex(x + directionX, y + directionY, 0f)
            i++
        }
        // The closing triangle is flat (its last two points are the arc's end), but it is whole, so
        // the batch's later triangles keep their vertices.
        this.renderer.color(color)
        this.renderer.vertex(x, y, 0f)
        this.renderer.color(color)
        this.renderer.vertex(x + directionX, y + directionY, 0f)
        this.renderer.color(color)
        this.renderer.vertex(x + directionX, y + directionY, 0f)
    }
}
