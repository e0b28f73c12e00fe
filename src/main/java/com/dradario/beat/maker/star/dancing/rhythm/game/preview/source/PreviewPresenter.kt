/*
 * Gathers the play, stop, current-preview and error use cases. Only the error use case is private,
 * and the class declares no methods.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.source

class PreviewPresenter(
        val playPreviewUseCase: PlayPreviewUseCase,
        val stopPreviewPlayingUseCase: StopPreviewPlayingUseCase,
        val observeCurrentPlayingPreviewUseCase: ObserveCurrentPlayingPreviewUseCase,
        private val observePreviewPlayingErrorsUseCase: ObservePreviewPlayingErrorsUseCase)
