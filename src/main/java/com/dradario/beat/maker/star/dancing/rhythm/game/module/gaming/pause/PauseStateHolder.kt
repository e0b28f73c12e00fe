/*
 * Shared pause state: pause sets the flag and stops the game, and the dialog's handlers clear it
 * again.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause

import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.GamePresenter

class PauseStateHolder(
        val game: GamePresenter,
        val pauseDialogDisplayer: PauseDialogHost
) {

    /**
     * Volatile makes a write from one thread visible to reads on another.
     */
    @Volatile var isPaused = false

    fun pause() {
        isPaused = true
        game.stopGame()
    }

}
