package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

/**
 * Settings for one samplepack; every field is a var and can change later.
 */
class PackState(
   @JvmField var samplepack: String,
   @JvmField var version: Int,
   @JvmField var bars: Int,
   @JvmField var volume: Float,
   @JvmField var timestamp: Long,
   @JvmField var enabled: Boolean
)
