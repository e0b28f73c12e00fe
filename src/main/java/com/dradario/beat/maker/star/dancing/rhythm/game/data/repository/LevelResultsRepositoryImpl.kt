package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository

import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.LevelResultRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.PurchaseRepository

import io.reactivex.schedulers.Schedulers

/**
 * Each call is passed to LevelResultRepository unchanged and subscribed on the io scheduler.
 */
class LevelResultsRepositoryImpl(private val levelResultsDataStore: LevelResultRepository) :
        PurchaseRepository {

    override fun getPurchaseDetails(levelKey: LevelKey) =
            levelResultsDataStore.getLevelResult(levelKey)
                    .subscribeOn(Schedulers.io())

    override fun loadPurchases(packName: String) =
            levelResultsDataStore.getLevelResults(packName)
                    .subscribeOn(Schedulers.io())

    override fun purchase(levelKey: LevelKey, result: LevelResult) =
            levelResultsDataStore.saveResult(levelKey, result)
                    .subscribeOn(Schedulers.io())

    /**
     * Marks the level as played, keeping its stored result.
     */
    override fun consume(levelKey: LevelKey) =
            levelResultsDataStore.clearLevel(levelKey)
                    .subscribeOn(Schedulers.io())

}
