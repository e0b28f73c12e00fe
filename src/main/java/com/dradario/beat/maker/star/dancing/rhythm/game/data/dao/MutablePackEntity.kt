package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType

/**
 * Same fields as PackApiEntity but mutable, with sequences wrapped in SequenceData instead of
 * nested lists.
 */
class MutablePackEntity(
   var url: String,
   var hash: String,
   var adsLock: LockType,
   var badgeNew: Boolean,
   var bpm: Int,
   var featured: Boolean,
   var genre: String,
   var imageUrl: String,
   var midi: List<String>,
   var sequences: SequenceData,
   var previewUrl: String,
   var samplepack: String,
   var title: String
)
