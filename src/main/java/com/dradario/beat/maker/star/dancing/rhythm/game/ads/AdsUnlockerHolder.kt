/*
 * Wraps an AdsUnlocker in a plain holder object.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

class AdsUnlockerHolder(val adsUnlocker: AdsUnlocker)
