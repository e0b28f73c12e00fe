/*
 * Looks up the stored result of one level, identified by pack name and level number. The returned
 * Single carries whatever success or error the repository produces.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.levelresult

import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.LevelResultsRepository
import io.reactivex.Single

/**
 * Level results come from LevelResultsRepository; this class only forwards the key.
 */
class LevelResultUseCase(private val levelResultRepository: LevelResultsRepository) {

    fun getLevelResult(param: LevelKey): Single<LevelResult> {
        return levelResultRepository.getLevelResult(param)
    }
}
