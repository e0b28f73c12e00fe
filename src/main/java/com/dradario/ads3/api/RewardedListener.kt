/*
 * Three separate callbacks report failures: no fill, a video error and a network error.
 */
package com.dradario.ads3.api

/**
 * A rewarded ad's outcomes: onLoaded when it is loaded, onVideoOpened when the video starts,
 * onRewarded when it closes with the reward earned, onClosed when it closes without it.
 */
interface RewardedListener {
    fun onLoaded()
    fun onVideoOpened()
    fun onClosed()
    fun onRewarded()
    fun onNoFill()
    fun onVideoError()
    fun onNetworkError()
}
