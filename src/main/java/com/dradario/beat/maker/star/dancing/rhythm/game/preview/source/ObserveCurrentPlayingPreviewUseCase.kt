/*
 * Holds a PreviewPlayer as a public property and declares no methods.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.source

class ObserveCurrentPlayingPreviewUseCase(
    val previewPlayer: PreviewPlayer)
