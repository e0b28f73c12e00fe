/*
 * Holds the display data for one pack row, built from a Pack plus a lock status and a playing
 * flag; as a data class, its equality decides the adapter's diff and payload results.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack

data class PackViewItem private constructor(
        val samplepack: String,
        val title: String,
        val genre: String,
        val adsLock: LockType,
        val previewUrl: String,
        val imageUrl: String,
        val starsCount: Int,
        val maxStarsCount: Int,
        val playing: Boolean
) {
    /**
     * maxStarsCount allows three stars per sequence, so a pack with 5 sequences gives 15; lock
     * status and playing come from the caller, not the Pack.
     */
    constructor(pack: Pack, adsStatus: LockType, playing: Boolean) : this(
            samplepack = pack.samplepack,
            title = pack.title,
            genre = pack.genre,
            adsLock = adsStatus,
            previewUrl = pack.previewUrl,
            imageUrl = pack.imageUrl,
            starsCount = pack.starsCount,
            maxStarsCount = pack.sequences.size * 3,
            playing = playing
    )
}
