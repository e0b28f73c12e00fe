package com.dradario.ads3.api

/**
 * A rewarded ad's outcomes: onOpened when it is loaded, onVideoOpened when the video starts,
 * onReady when it closes with the reward earned, onClosed when it closes without it.
 */
interface RewardedListener {
    fun onOpened()
    fun onVideoOpened()
    fun onClosed()
    fun onReady()
    fun onNoFill()
    fun onVideoError()
    fun onNetworkError()
}
