/*
 * Persists per-level results with RxJava types: a one-shot Single per level, and a Flowable for a
 * pack's results, which permits later emissions.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.service

import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Writes return Completable, reporting only completion or failure; reads are keyed by LevelKey
 * except getLevelResults, which takes a pack name.
 */
interface LevelResultsRepository {

    fun saveLevelResult(levelKey: LevelKey, levelResult: LevelResult): Completable

    fun getLevelResults(packName: String): Flowable<List<LevelResult>>

    fun getLevelResult(levelKey: LevelKey): Single<LevelResult>

    /**
     * Sets the played state apart from saveLevelResult, even though LevelResult also carries a
     * played field.
     */
    fun setLevelAsPlayed(levelKey: LevelKey): Completable
}
