/*
 * Adds to TimedEffect's clock the anchor, the start and end sizes that subclasses interpolate
 * between, and the effect's colour.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2

abstract class ColoredEffect(color: Color,
                             protected val anchor: Vector2,
                             protected var endWidth: Float, protected var endHeight: Float,
                             protected var startWidth: Float, protected var startHeight: Float,
                             duration: Long)
    : TimedEffect(duration) {
    /**
     * A copy, so fading its alpha leaves the caller's Color unchanged.
     */
    var color: Color = color.cpy()
}
