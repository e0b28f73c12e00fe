/*
 * Lists the places a purchase can start from; each name is logged with the purchase.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

enum class PurchaseSource {
    PRESETS_LIST,
    SUBSCRIPTION_PROMO,
    ONBOARDING,
    ON_LAUNCH,
}
