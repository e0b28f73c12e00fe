/*
 * Application class that adds nothing of its own to GameApplication.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game

class BeatMakerStarApp : GameApplication()
