/*
 * Immutable pack record whose only public constructor takes no arguments and fills each field with
 * an empty or default value.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType

/**
 * The primary constructor is private, and sequences holds raw nested integer lists.
 */
data class PackApiEntity private constructor(
      val url: String,
      val hash: String,
      val adsLock: LockType,
      val badgeNew: Boolean,
      val bpm: Int,
      val featured: Boolean,
      val genre: String,
      val imageUrl: String,
      val midi: List<String>,
      val sequences: List<List<Int>>,
      val previewUrl: String,
      val samplepack: String,
      val title: String
) {
    /**
     * Defaults: adsLock is UNLOCKED, bpm is 0, both flags are false, lists are empty and strings
     * are empty.
     */
    constructor() : this(
          url = "",
          hash = "",
          adsLock = LockType.UNLOCKED,
          badgeNew = false,
          bpm = 0,
          featured = false,
          genre = "",
          imageUrl = "",
          midi = emptyList(),
          sequences = emptyList(),
          previewUrl = "",
          samplepack = "",
          title = ""
    )
}
