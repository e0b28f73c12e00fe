/*
 * Four calls make up a rewarded-ad source: listener setup, readiness check, load and show.
 */
package com.dradario.ads3.api

/**
 * A rewarded ad that can be loaded and shown; its outcomes go to the one listener set.
 */
interface AdSource {
    fun setListener(listener: RewardedListener)
    fun isReady(): Boolean
    fun load()
    fun show()
}
