/*
 * Keeps one PreviewPlayer as its sole public property and has no methods.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.source

class ObservePreviewPlayingErrorsUseCase(val player: PreviewPlayer)
