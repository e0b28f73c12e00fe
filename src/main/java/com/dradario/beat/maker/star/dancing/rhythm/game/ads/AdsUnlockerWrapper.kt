/*
 * Wraps an AdsUnlocker in a plain holder object, shaped like AdsUnlockerHolder.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

class AdsUnlockerWrapper(val adsUnlocker: AdsUnlocker)
