/*
 * Each implementation answers both calls: a TimeValue lifetime and a string id.
 */
package com.dradario.ads3.cache

import com.dradario.ads3.TimeValue

/**
 * An item that an ad unlocks: its key in the unlock store and how long an unlock lasts.
 */
interface AdRequest {
    fun cacheTime(): TimeValue
    fun samplepackId(): String
}
