/*
 * Passes the content repository's state stream through unchanged, so callers see each Result it
 * emits; the Unit parameter is ignored.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.splash

import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import io.reactivex.Observable

internal class PacksLoader(
    private val repository: ContentRepository
) {
    fun loadPacks(param: Unit): Observable<ContentRepository.Result> = repository
        .observeState()
}
