/*
 * Holds a nullable map from sku to a label string; null counts as having no premium entries.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

class PremiumProducts(val productMap: Map<String, String>?)
