package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud

/**
 * Starts with 0 elapsed of a duration of 100.
 */
class Countdown(x: Float, y: Float) : Shape(16f, x, y, 12f) {
    var elapsed = 0L
    var duration = 100L
}
