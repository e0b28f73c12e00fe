/*
 * Reports whether the content repository holds any packs: each content list it emits maps to true
 * when non-empty and false when empty.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.splash

import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import io.reactivex.Flowable

internal class PacksAvailabilityChecker(
    private val packsRepository: ContentRepository
) {
    fun observeHasPacks(param: Unit): Flowable<Boolean> {
        return packsRepository.getContentList()
            .map { list -> list.isNotEmpty() }
    }
}
