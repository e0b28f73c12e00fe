@file:JvmName("ShapeDrawer")

package com.dradario.beat.maker.star.dancing.rhythm.game.module

import com.badlogic.gdx.graphics.b
import com.badlogic.gdx.graphics.glutils.q

/** Draws single color rounded rectangle. */
fun q.drawRoundedRect(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    radius: Float,
    color: b
) = drawRoundedRectGradient(x, y, width, height, radius, color, color, color, color)

/** Draws gradient colors rounded rectangle. */
fun q.drawRoundedRectGradient(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    radius: Float,
    bottomLeftColor: b,
    bottomRightColor: b,
    topLeftColor: b,
    topRightColor: b
) {
    // Four corner circles, each in its corner color, and two overlapping rectangles form the
    // shape; a radius above half the width or height gives negative rectangle sizes.
    this.a(bottomLeftColor)
    this.a(x+radius, y+radius, radius)
    this.a(bottomRightColor)
    this.a(x+width-radius, y+radius, radius)
    this.a(topLeftColor)
    this.a(x+radius, y+height-radius, radius)
    this.a(topRightColor)
    this.a(x+width-radius, y+height-radius, radius)
    // Colors go bottom-left, bottom-right, top-right, top-left, unlike this function's parameter
    // order.
    this.a(x, y+radius, width, height-2f*radius, bottomLeftColor, bottomRightColor, topRightColor, topLeftColor)
    this.a(x+radius, y, width-2f*radius, height, bottomLeftColor, bottomRightColor, topRightColor, topLeftColor)
}

fun q.drawArc(x: Float, y: Float, radius: Float, start: Float) {
    var directionX: Float
    var directionY: Float
    // Scales with the cube root of radius for a quarter circle, e.g. radius 8: 2 × 6 × 0.25 = 3
    // segments.
    val segmentsPerCircle = (Math.cbrt(radius.toDouble()) * 6.0 * (90 / 360f)).toInt()
    // A radius near zero yields 0, so at least one segment is kept.
    val arcSegments = Math.max(1, segmentsPerCircle)
    // a quarter turn split into equal steps
    val theta = 1.5707964f / arcSegments
    val cs = com.badlogic.gdx.math.b.b(theta)
    val sn = com.badlogic.gdx.math.b.a(theta)
    // degrees to radians
    val angle = start * 0.017453292f
    directionX = radius * com.badlogic.gdx.math.b.b(angle)
    directionY = radius * com.badlogic.gdx.math.b.a(angle)
    val color = this.d.a()
    // In the Line branch each step passes two rim points; otherwise it passes the centre and two
    // rim points.
    if (this.e === q.a.Line) {
        this.a.a(color)
        this.a.a(color)
        var i = 0
        while (i < arcSegments) {
            this.a.a(color)
            this.a.a(x + directionX, y + directionY)
            // Every step applies the same 2×2 matrix built from cs and sn, so angles are computed
            // only once.
            val newDirectionX = directionX * cs - directionY * sn
            val newDirectionY = directionX * sn + directionY * cs
            directionX = newDirectionX
            directionY = newDirectionY
            this.a.a(color)
            this.a.a(x + directionX, y + directionY)
            i++
        }
        this.a.a(color)
    } else {
        var i = 0
        while (i < arcSegments) {
            this.a.a(color)
            this.a.a(x, y)
            this.a.a(color)
            this.a.a(x + directionX, y + directionY)
            val newDirectionX = directionX * cs - directionY * sn
            val newDirectionY = directionX * sn + directionY * cs
            directionX = newDirectionX
            directionY = newDirectionY
            this.a.a(color)
            this.a.a(x + directionX, y + directionY)
            i++
        }
        this.a.a(color)
        this.a.a(x, y)
        this.a.a(color)
        this.a.a(x + directionX, y + directionY)
    }
}
