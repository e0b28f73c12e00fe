/*
 * buildUseCase forwards straight to the player's stop and ignores its Unit parameter.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.source

class StopPreviewPlayingUseCase(private val previewPlayer: PreviewPlayer) {

    fun buildUseCase(param: Unit) {
        previewPlayer.stop()
    }
}
