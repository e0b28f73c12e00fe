package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

/**
 * Settings for one samplepack; every field is a var and can change later.
 */
class PackState(
   var samplepack: String,
   var version: Int,
   var bars: Int,
   var volume: Float,
   var timestamp: Long,
   var enabled: Boolean
)
