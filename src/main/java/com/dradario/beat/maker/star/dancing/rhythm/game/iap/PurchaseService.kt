/*
 * Contract for connecting to the store and buying a product by its sku.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import io.reactivex.Completable
import io.reactivex.Single

interface PurchaseService {

    fun purchase(id: String, purchaseData: PurchaseRequest): Single<PurchaseResult>

    fun connect(): Completable
}
