package com.dradario.beat.maker.star.dancing.rhythm.game.preview.service

import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Writes return Completable, reporting only completion or failure; reads are keyed by LevelKey
 * except loadPurchases, which takes a user id.
 */
interface PurchaseRepository {

    fun purchase(levelKey: LevelKey, levelResult: LevelResult): Completable

    fun loadPurchases(userId: String): Flowable<List<LevelResult>>

    fun getPurchaseDetails(levelKey: LevelKey): Single<LevelResult>

    fun consume(levelKey: LevelKey): Completable
}
