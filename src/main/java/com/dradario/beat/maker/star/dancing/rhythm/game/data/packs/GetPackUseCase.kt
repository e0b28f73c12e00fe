/*
 * Wraps the repository's stream of content for one key into a Single holding the first Pack
 * emitted.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.packs

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import io.reactivex.Single

class GetPackUseCase(private val repository: ContentRepository) {

    fun getPack(param: String): Single<Pack> {
        // If the stream completes without emitting, firstOrError fails the Single with
        // NoSuchElementException. Any items after the first are ignored.
        return repository.getContentItem(param).firstOrError()
    }
}
