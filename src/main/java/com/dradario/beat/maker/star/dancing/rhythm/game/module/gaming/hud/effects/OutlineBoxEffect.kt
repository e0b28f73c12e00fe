/*
 * Draws a rounded-rectangle outline centred on the anchor that shrinks from its end size to its
 * start size and fades out as the effect runs. advance turns progress into a scale that falls from
 * 1 to 0 and also uses it as the alpha. draw derives size, corner radius and position from that
 * scale, then draws four straight edges and four corner arcs in line mode.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Vector2
import com.dradario.beat.maker.star.dancing.rhythm.game.module.drawArc

class OutlineBoxEffect(color: Color,
                       anchor: Vector2,
                       endWidth: Float, endHeight: Float,
                       startWidth: Float, startHeight: Float,
                       duration: Long,
                       private var cornerRadius: Float)
    : ShapeEffect(color, anchor, endWidth, endHeight, startWidth, startHeight, duration) {
    private var borderWidth = 2f
    private var scale = 1f

    override fun advance(delta: Long) {
        super.advance(delta)
        // Progress 0.25 gives scale 0.75; with startWidth 40 and endWidth 100, the box is 40 + 60
        // × 0.75 = 85 wide.
        scale = 1f - progress
        color.a = scale
    }

    override fun draw(shapeRenderer: ShapeRenderer) {
        val impactWidth = startWidth + (endWidth - startWidth) * scale
        val impactHeight = startHeight + (endHeight - startHeight) * scale
        val impactRadius = cornerRadius * scale
        // Keeps the box centred on anchor.x and anchor.y as it resizes.
        val impactX = anchor.x - impactWidth / 2f
        val impactY = anchor.y - impactHeight / 2f

        val defLineWidth = borderWidth
        val defColor = color
        // Saved here and restored at the end so the renderer's shape type is unchanged for the
        // caller.
        val defShapeType = shapeRenderer.currentType
        Gdx.gl.glLineWidth(defLineWidth)

        // ShapeRenderer.set needs begin to have been called, so draw must run between the caller's
        // begin and end.
        shapeRenderer.set(ShapeRenderer.ShapeType.Line)
        shapeRenderer.setColor(defColor)
        // Each straight edge stops one radius short of the corners, where the arcs take over.
        shapeRenderer.line(impactX + impactRadius, impactY, impactX + impactWidth - impactRadius, impactY)
        shapeRenderer.line(impactX + impactRadius, impactY + impactHeight, impactX + impactWidth - impactRadius, impactY + impactHeight)
        shapeRenderer.line(impactX, impactY + impactRadius, impactX, impactY + impactHeight - impactRadius)
        shapeRenderer.line(impactX + impactWidth, impactY + impactRadius, impactX + impactWidth, impactY + impactHeight - impactRadius)

        shapeRenderer.drawArc(impactX + impactRadius, impactY + impactRadius, impactRadius, 180f)
        shapeRenderer.drawArc(impactX + impactRadius, impactY + impactHeight - impactRadius, impactRadius, 90f)
        shapeRenderer.drawArc(impactX + impactWidth - impactRadius, impactY + impactRadius, impactRadius, 270f)
        shapeRenderer.drawArc(impactX + impactWidth - impactRadius, impactY + impactHeight - impactRadius, impactRadius, 0f)

        shapeRenderer.set(defShapeType)
    }
}
