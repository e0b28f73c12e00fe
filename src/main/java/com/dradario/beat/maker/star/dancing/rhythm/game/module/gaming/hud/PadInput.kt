package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.jakewharton.rxrelay2.PublishRelay
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.*
import com.badlogic.gdx.math.Vector3
import java.util.Arrays

/**
 * The 24 covers two 12-unit side margins and the 18 covers three 6-unit gaps. If the viewport width is 442,
 * laneWidth is 100 and the fourth argument is 124.
 */
class PadInput(private val camera: Camera) : Shape(0f, 0f, camera.viewportWidth, (camera.viewportWidth - 24f - 18f) / 4f + 24f), InputProcessor {
    val laneTaps = PublishRelay.create<Int>()
    val laneWidth = (width - 24f - 18f) / 4f
    /**
     * Indexed by lane, 0 to 3.
     */
    val pressed = BooleanArray(4)

    // Marks the touched lane as pressed and publishes its index.
    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        val v = camera.unproject(Vector3(screenX.toFloat(), screenY.toFloat(), 1f))
        val lane = laneAt(v.x, v.y)
        if (lane < 0) {
            return false
        }
        pressed[lane] = true
        laneTaps.accept(lane)
        return true
    }

    // Releases all lanes; the event counts as handled only over a lane.
    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        Arrays.fill(pressed, false)
        val v = camera.unproject(Vector3(screenX.toFloat(), screenY.toFloat(), 1f))
        return laneAt(v.x, v.y) >= 0
    }

    private fun laneAt(px: Float, py: Float): Int {
        // Bounds are strict. With height = 124, only py in (12, 112) counts, a band as tall as
        // laneWidth. Touches in gaps or margins return -1.
        if (py > 12 && py < height - 12) {
            for (i in 0..3) {
                if (px > getLaneX(i) && px < getLaneX(i) + laneWidth) {
                    return i
                }
            }
        }
        return -1
    }

    // Lanes in yellow, lime, sky and magenta; a pressed lane shows its faint colour.
    fun render(shapeRenderer: ShapeRenderer) {
        val colors = arrayOf(yellow, lime, sky, magenta)
        val pressedColors = arrayOf(yellowFaint, limeFaint, skyFaint, magentaFaint)
        for (i in 0..3) {
            shapeRenderer.drawRoundedRect(getLaneX(i), 12f, laneWidth, laneWidth, 8f, if (pressed[i]) pressedColors[i] else colors[i])
        }
    }

    fun getLaneX(lane: Int): Float {
        // Example with laneWidth 100: lanes start at 12, 118, 224 and 330, and the last one ends
        // at 430.
        return (laneWidth + 6f) * lane + 12f
    }

    override fun keyDown(keycode: Int): Boolean {
        return false
    }

    override fun keyUp(keycode: Int): Boolean {
        return false
    }

    override fun keyTyped(character: Char): Boolean {
        return false
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        return false
    }

    override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
        return false
    }

    override fun scrolled(amountX: Float, amountY: Float): Boolean {
        return false
    }
}
