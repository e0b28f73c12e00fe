/*
 * Describes one pack: media URLs, hashes, tempo, MIDI and note sequences, genre, title, lock state
 * and star count. It also acts as an AdRequest, reporting a one-day cache time and its samplepack
 * string as the samplepack id.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.model

import com.dradario.ads3.SecondsTimeValue
import com.dradario.ads3.TimeValue
import com.dradario.ads3.cache.AdRequest
import java.util.concurrent.TimeUnit

/**
 * Every property has a default, so a no-argument constructor exists.
 */
data class Pack(
        val url: String = "",
        val hash: String = "",
        val adsLock: LockType = LockType.UNLOCKED,
        private val badgeNew: Boolean = false,
        val bpm: Int = 0,
        private val featured: Boolean = false,
        val genre: String = "",
        val imageUrl: String = "",
        val midi: List<String> = listOf(),
        val sequences: List<List<Int>> = listOf(),
        val previewUrl: String = "",
        val samplepack: String = "",
        val title: String = "",
        val starsCount: Int = 0,
        val downloadedDataHash: String = ""
) : AdRequest {

    /**
     * TimeUnit.DAYS.toSeconds(1) equals 86400 seconds.
     */
    override fun cacheTime(): TimeValue = SecondsTimeValue(TimeUnit.DAYS.toSeconds(1))

    override fun samplepackId(): String = samplepack
}
