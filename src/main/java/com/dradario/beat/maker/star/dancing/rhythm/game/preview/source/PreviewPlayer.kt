/*
 * Declares control of playback by URL plus two streams, a String stream from observeCurrentPlaying
 * and a Unit stream from observePlayingErrors.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.source

import io.reactivex.Observable

interface PreviewPlayer {

    fun play(url: String)

    fun stop()

    fun reset()

    fun observeCurrentPlaying(): Observable<String>

    fun observePlayingErrors(): Observable<Unit>
}
