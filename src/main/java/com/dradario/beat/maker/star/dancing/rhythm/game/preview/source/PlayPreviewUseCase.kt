/*
 * Carries one public PreviewPlayer property and declares nothing else.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.source

class PlayPreviewUseCase(val previewPlayer: PreviewPlayer)
