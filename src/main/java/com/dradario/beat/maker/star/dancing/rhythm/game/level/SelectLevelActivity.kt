/*
 * A concrete screen with no code of its own, used as start()'s launch target.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.level

class SelectLevelActivity : SelectLevelBaseActivity()
