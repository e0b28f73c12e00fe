/*
 * Contract for a component that can show the pause dialog when asked.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause

interface PauseDialogHost {

    fun showPauseDialog()

}
