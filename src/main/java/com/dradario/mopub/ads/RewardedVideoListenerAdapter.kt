/*
 * Implements every MoPubRewardedVideoListener callback as a no-op, so a subclass, for example one
 * set as MoPubRewardedVideoAd.rewardedVideoListener, overrides only the events it needs. It keeps
 * no state.
 */
package com.dradario.mopub.ads

import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener

open class RewardedVideoListenerAdapter : MoPubRewardedVideoListener {

    override fun onRewardedVideoStarted(adUnitId: String) = Unit

    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) = Unit

    override fun onRewardedVideoClosed(adUnitId: String) = Unit

    override fun onRewardedVideoCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) = Unit

    override fun onRewardedVideoLoadSuccess(adUnitId: String) = Unit

    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) = Unit

    override fun onRewardedVideoClicked(adUnitId: String) = Unit
}
