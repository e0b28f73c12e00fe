/*
 * Wraps a single PreviewPlayer in a public property and adds no behaviour.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.source

class PreviewPlayerHolder(val previewPlayer: PreviewPlayer)
