/*
 * Adapts MoPub's static rewarded-video API to AdLoader for one ad unit id. setAdUnitId must be
 * called before any load or show, because the id is lateinit. loadAd and showAd each register this
 * object again right before calling MoPubRewardedVideos, so this object receives the callbacks for
 * that call. Readiness is the loaded flag: onAdLoaded sets it, and reportError or show clears it,
 * so a playback error also marks the ad as not loaded.
 */
package com.dradario.mopub.ads

import android.app.Activity
import com.dradario.ads2.AdvtType
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

/**
 * Each callback updates this ad's state first, then forwards to rewardedVideoListener if one is
 * set.
 */
class MoPubRewardedVideoAd(activity: Activity)
    : AdLoader(activity, AdvtType.REWARDED_VIDEO),
    MoPubRewardedVideoListener {

    var rewardedVideoListener: MoPubRewardedVideoListener? = null
    private lateinit var adUnitId: String
    private var rewardCallback: (() -> Unit)? = null

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    override fun loadAd() {
        MoPubRewardedVideos.setRewardedVideoListener(this)
        MoPubRewardedVideos.loadRewardedVideo(adUnitId)
    }

    override fun isAdReady(): Boolean = loaded

    override fun showAd() {
        MoPubRewardedVideos.setRewardedVideoListener(this)
        MoPubRewardedVideos.showRewardedVideo(adUnitId)
    }

    /**
     * Each callback names an ad unit, but this object handles every callback it receives whatever
     * that id is.
     */
    override fun onRewardedVideoClosed(adUnitId: String) {
        notifyClosed()
        rewardedVideoListener?.onRewardedVideoClosed(adUnitId)
    }

    override fun onRewardedVideoCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) {
        rewardCallback?.invoke()
        rewardedVideoListener?.onRewardedVideoCompleted(adUnitIds, reward)
    }

    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
        reportError(errorCode)
        rewardedVideoListener?.onRewardedVideoPlaybackError(adUnitId, errorCode)
    }

    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        reportError(errorCode)
        rewardedVideoListener?.onRewardedVideoLoadFailure(adUnitId, errorCode)
    }

    override fun onRewardedVideoClicked(adUnitId: String) {
        notifyClicked()
        rewardedVideoListener?.onRewardedVideoClicked(adUnitId)
    }

    override fun onRewardedVideoStarted(adUnitId: String) {
        notifyOpened()
        rewardedVideoListener?.onRewardedVideoStarted(adUnitId)
    }

    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
        onAdLoaded()
        rewardedVideoListener?.onRewardedVideoLoadSuccess(adUnitId)
    }
}
