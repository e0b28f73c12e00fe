/*
 * Forwards each level-result read and write to the LevelResultRepository unchanged, adding only
 * subscribeOn(Schedulers.io()) so the store's work starts on the IO scheduler. No observeOn is
 * applied, so downstream operators run on whatever thread the store emits from.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository

import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.LevelResultRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.LevelResultsRepository

import io.reactivex.schedulers.Schedulers

/**
 * Holds no state of its own, so behaviour on missing levels or failed writes is whatever the
 * store's streams emit.
 */
class LevelResultsRepositoryImpl(private val levelResultsDataStore: LevelResultRepository) :
        LevelResultsRepository {

    override fun getLevelResult(levelKey: LevelKey) =
            levelResultsDataStore.getLevelResult(levelKey)
                    .subscribeOn(Schedulers.io())

    override fun getLevelResults(packName: String) =
            levelResultsDataStore.getLevelResults(packName)
                    .subscribeOn(Schedulers.io())

    override fun saveLevelResult(levelKey: LevelKey, result: LevelResult) =
            levelResultsDataStore.saveResult(levelKey, result)
                    .subscribeOn(Schedulers.io())

    /**
     * Marks the level as played, keeping its stored result.
     */
    override fun setLevelAsPlayed(levelKey: LevelKey) =
            levelResultsDataStore.setLevelAsPlayed(levelKey)
                    .subscribeOn(Schedulers.io())

}
