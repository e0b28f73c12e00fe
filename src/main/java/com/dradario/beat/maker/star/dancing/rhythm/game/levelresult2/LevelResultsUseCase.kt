/*
 * Supplies RxJava Function steps for a finished level. ResultsMapper turns a list of stored
 * results into star values. LevelResultSaver records stars as pack progress and then saves the
 * level result. Both steps take and return Any, so the input types are checked only by casts at
 * run time.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2

import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.model.calculateStars
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.LevelResultsRepository
import io.reactivex.functions.Function

class LevelResultsUseCase(val levelResultRepository: LevelResultsRepository, val packsRepository: ContentRepository){

    class LevelResultPair(val levelKey: LevelKey, val levelResult: LevelResult)

    // Maps stored results to stars, using the new result for the level just played
    class ResultsMapper(val pair: LevelResultsUseCase.LevelResultPair):Function<Any, Any> {
        override fun apply(results: Any): Any {
            // The input must be a List<LevelResult>, or the cast fails.
            return (results as List<LevelResult>).mapIndexed { i, levelResult ->
                when (i) {
                    // For levelKey.level 2 and three stored results, index 2 gets stars from the
                    // new accuracy and indices 0 and 1 from the stored accuracies.
                    pair.levelKey.level -> return@mapIndexed calculateStars(pair.levelResult.accuracy)
                    else -> return@mapIndexed calculateStars(levelResult.accuracy)
                }
            }
                    .toList()
        }
    }

    /**
     * Declared inner so that it can reach the enclosing packsRepository and levelResultRepository.
     */
    inner class LevelResultSaver(private val pair: LevelResultsUseCase.LevelResultPair):Function<Any, Any> {
        override fun apply(stars: Any): Any {
            // The input must be an Int. andThen chains the result save after the progress update.
            return packsRepository.setProgress(pair.levelKey.packName, stars as Int)
                    .andThen(levelResultRepository.saveLevelResult(pair.levelKey, pair.levelResult))
        }
    }
}
