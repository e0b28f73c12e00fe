package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.math.Vector3
import java.util.Arrays

/**
 * The 24 covers two 12-unit side margins and the 18 covers three 6-unit gaps. If camera.j is 442,
 * laneWidth is 100 and the fourth argument is 124.
 */
class PadInput(private val camera: Camera) : Shape(0f, 0f, camera.j, (camera.j - 24f - 18f) / 4f + 24f), InputProcessor {
    val laneTaps = com.a.a.c.a<Int>()
    val laneWidth = (height - 24f - 18f) / 4f
    /**
     * Indexed by lane, 0 to 3.
     */
    val pressed = BooleanArray(4)

    // Marks the touched lane as pressed and publishes its index.
    override fun a(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        val v = camera.a(Vector3(screenX.toFloat(), screenY.toFloat(), 1f))
        val lane = laneAt(v.x, v.y)
        if (lane < 0) {
            return false
        }
        pressed[lane] = true
        laneTaps.accept(lane)
        return true
    }

    // Releases all lanes; the event counts as handled only over a lane.
    override fun b(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        Arrays.fill(pressed, false)
        val v = camera.a(Vector3(screenX.toFloat(), screenY.toFloat(), 1f))
        return laneAt(v.x, v.y) >= 0
    }

    private fun laneAt(px: Float, py: Float): Int {
        // Bounds are strict. With y = 124, only py in (12, 112) counts, a band as tall as
        // laneWidth. Touches in gaps or margins return -1.
        if (py > 12 && py < y - 12) {
            for (i in 0..3) {
                if (px > getLaneX(i) && px < getLaneX(i) + laneWidth) {
                    return i
                }
            }
        }
        return -1
    }

    fun getLaneX(lane: Int): Float {
        // Example with laneWidth 100: lanes start at 12, 118, 224 and 330, and the last one ends
        // at 430.
        return (laneWidth + 6f) * lane + 12f
    }

    override fun a(keycode: Int): Boolean {
        return false
    }

    override fun b(keycode: Int): Boolean {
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

    override fun c(amount: Int): Boolean {
        return false
    }
}
