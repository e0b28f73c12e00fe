package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.*
import com.badlogic.gdx.math.Vector3
import io.reactivex.functions.Consumer

class PauseButton(
    private val camera: Camera,
    y: Float,
    private val pausedConsumer: Consumer<Boolean>
) : Shape(16f, y, 76f, 76f), InputProcessor {

    var pressed = false

    // Marks the button as pressed when the touch hits it.
    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        // A miss leaves pressed unchanged.
        val hit = hitTest(screenX, screenY)
        if (hit) {
            pressed = hit
        }
        return hit
    }

    // Requests the pause when the touch is released over the button.
    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        pressed = false
        // The pause request depends only on where the touch is released, not on pressed.
        val hit = hitTest(screenX, screenY)
        if (hit) {
            pausedConsumer.accept(true)
        }
        return hit
    }

    // A rounded square with the two bars of a pause sign; lighter while pressed.
    fun render(shapeRenderer: ShapeRenderer) {
        shapeRenderer.drawRoundedRect(x, y, width, height, 12f, if (pressed) steelLight else slatePurple)
        shapeRenderer.color = offWhite
        shapeRenderer.rect(x + width * 0.3f, y + height * 0.25f, width * 0.12f, height * 0.5f)
        shapeRenderer.rect(x + width * 0.58f, y + height * 0.25f, width * 0.12f, height * 0.5f)
    }

    private fun hitTest(screenX: Int, screenY: Int): Boolean {
        val v = camera.unproject(Vector3(screenX.toFloat(), screenY.toFloat(), 0f))
        // Bounds are inclusive. With y = 500, a hit needs v.x in [16, 92] and v.y in [500, 576].
        return v.x >= x && v.x <= x + width && v.y >= y && v.y <= y + height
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
