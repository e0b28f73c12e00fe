/*
 * Describes where a purchase started, as a source plus optional pack and promo names.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

class PurchaseRequest(
    val source: PurchaseSource,
    val packName: String?,
    internal val promoName: String?
)
