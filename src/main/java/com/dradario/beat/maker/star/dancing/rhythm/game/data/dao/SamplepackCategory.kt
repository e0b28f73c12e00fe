/*
 * Pairs a category name with a samplepack name as public mutable fields.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

class SamplepackCategory(
        @JvmField var categoryName: String,
        @JvmField var samplepack: String
)
