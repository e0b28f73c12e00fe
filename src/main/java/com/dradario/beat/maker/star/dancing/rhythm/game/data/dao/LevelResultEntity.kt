package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

/**
 * The stored result of one level of a samplepack; every field is a var and can change later.
 */
class LevelResultEntity(
   @JvmField var samplepack: String,
   @JvmField var level: Int,
   @JvmField var highScore: Int,
   @JvmField var accuracy: Float,
   @JvmField var fakeDataSeed: Long,
   @JvmField var played: Boolean
)
