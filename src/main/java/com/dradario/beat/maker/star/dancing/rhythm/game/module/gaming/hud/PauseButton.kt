package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.math.Vector3
import io.reactivex.functions.Consumer

class PauseButton(
    private val camera: Camera,
    x: Float,
    private val pausedConsumer: Consumer<Boolean>
) : Shape(16f, x, 76f, 76f), InputProcessor {

    var pressed = false

    // Marks the button as pressed when the touch hits it.
    override fun a(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        // A miss leaves pressed unchanged.
        val hit = hitTest(screenX, screenY)
        if (hit) {
            pressed = hit
        }
        return hit
    }

    // Requests the pause when the touch is released over the button.
    override fun b(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        pressed = false
        // The pause request depends only on where the touch is released, not on pressed.
        val hit = hitTest(screenX, screenY)
        if (hit) {
            pausedConsumer.accept(true)
        }
        return hit
    }

    private fun hitTest(screenX: Int, screenY: Int): Boolean {
        val v = camera.a(Vector3(screenX.toFloat(), screenY.toFloat(), 0f))
        // Bounds are inclusive. With x = 500, a hit needs v.x in [16, 92] and v.y in [500, 576].
        return v.x >= width && v.x <= width + height && v.y >= x && v.y <= x + y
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
