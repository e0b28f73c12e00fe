/*
 * Mutable pack record with the same fields as PackApiEntity, except that sequences is wrapped in
 * SequenceData instead of being a raw nested list.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType

class MutablePackEntity(
   @JvmField var url: String,
   @JvmField var hash: String,
   @JvmField var adsLock: LockType,
   @JvmField var badgeNew: Boolean,
   @JvmField var bpm: Int,
   @JvmField var featured: Boolean,
   @JvmField var genre: String,
   @JvmField var imageUrl: String,
   @JvmField var midi: List<String>,
   @JvmField var sequences: SequenceData,
   @JvmField var previewUrl: String,
   @JvmField var samplepack: String,
   @JvmField var title: String
)
