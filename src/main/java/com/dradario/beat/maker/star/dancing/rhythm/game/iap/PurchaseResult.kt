/*
 * These are the outcomes of a purchase Single; CANCEL and ERROR arrive as values, not as stream
 * errors.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

enum class PurchaseResult {
    SUCCESS, CANCEL, ERROR
}
