/*
 * Adapts AdvtManager's rewarded-video callbacks to a RewardedListener and adds a no-fill timeout
 * and retries. Both load and show re-register the inner RewardedAdListener, reset its retry count
 * and start the timer. Loaded and opened events cancel the timer and are forwarded. Load or show
 * failures reload until the retry limit is reached, then report no-fill, a network error or a
 * video error. setListener must run before any callback, since listener is lateinit.
 */
package com.dradario.ads3

import android.app.Activity
import com.dradario.ads2.Advt
import com.dradario.ads2.AdvtError
import com.dradario.ads2.AdvtListener
import com.dradario.ads2.AdvtManager
import com.dradario.ads2.AdvtType
import com.dradario.ads3.api.AdSource
import com.dradario.ads3.api.RewardedListener
import java.lang.ref.WeakReference

abstract class RewardedVideoSource(activity: Activity,
                                   private val manager: AdvtManager) : AdSource {

    lateinit var listener: RewardedListener
        private set
    /**
     * With 5, the first attempt plus five reloads may fail; the sixth failure in a row is the one
     * reported.
     */
    private val maxRetries = 5

    companion object {
        private const val LOG_TAG = "ContentUnlocker : RewardedSource"
    }

    private val timer = AdTimer()
    private val activityRef = WeakReference(activity)
    private val adListener = RewardedAdListener()

    final override fun setListener(listener: RewardedListener) {
        Logger.log(LOG_TAG, "setListener")
        this.listener = listener
    }

    final override fun isReady(): Boolean {
        return manager.isRewardedLoaded()
    }

    final override fun load() {
        Logger.log(LOG_TAG, "loadRewardedVideo")
        run {
            Logger.log(LOG_TAG, "clear previous NO_FILL timer")
            listenToAdState()
            // Resetting here gives each load call a fresh budget of retries.
            adListener.retryCount = 0

            loadAd()
        }
    }

    private fun loadAd() {
        // The old timer is cancelled first, so each attempt, every retry included, gets its own
        // full no-fill window.
        timer.cancel()
        startNoFillTimer()
        manager.show(AdvtType.REWARDED_VIDEO, null)
    }

    private fun startNoFillTimer() {
        Logger.log(LOG_TAG, "set timer for NO_FILL emitting")
        timer.schedule(Runnable {
            run {
                Logger.log(LOG_TAG, "emit NO_FILL cause loading timeout reached")
                // The timeout reports onNoFill without removing the manager listener, so a late
                // load event can still be forwarded.
                listener.onNoFill()
            }
        }, 20f)
    }

    override fun show() {
        Logger.log(LOG_TAG, "show rewarded video")
        // The timer starts even when the Activity is gone, so a show with no Activity ends in
        // onNoFill when it expires.
        startNoFillTimer()
        val activity = activityRef.get()
        if (activity != null) {
            listenToAdState()
            adListener.retryCount = 0

            manager.showIn(AdvtType.REWARDED_VIDEO, activity)
        }
    }

    // Re-registers the listener so it is attached exactly once.
    private fun listenToAdState() {
        Logger.log(LOG_TAG, "listen rewarded videos state")
        manager.removeListener(adListener)
        manager.addListener(adListener)
    }

    inner class RewardedAdListener : AdvtListener() {
        internal var retryCount = 0

        override fun onAdLoaded(advt: Advt<*>) {
            super.onAdLoaded(advt)
            Logger.log(LOG_TAG, "onLoaded")
            timer.cancel()
            listener.onLoaded()
        }

        override fun onAdOpened(advt: Advt<*>) {
            super.onAdOpened(advt)
            Logger.log(LOG_TAG, "onAdOpened")
            timer.cancel()
            listener.onVideoOpened()
        }

        override fun onAdClosed(advt: Advt<*>) {
            super.onAdClosed(advt)
            Logger.log(LOG_TAG, "onAdClosed")
            // Detaches on close without calling the RewardedListener; the next load or show
            // attaches it again.
            manager.removeListener(this)
        }

        override fun onAdFailedToLoad(advt: Advt<*>, error: AdvtError?) {
            super.onAdFailedToLoad(advt, error)
            Logger.log(LOG_TAG, "onAdFailedToLoad")
            handleError(error)
        }

        override fun onAdFailedToShow(advt: Advt<*>, error: AdvtError?) {
            super.onAdFailedToShow(advt, error)
            Logger.log(LOG_TAG, "onAdFailedToShow")
            handleError(error)
        }

        // Retries loading until the retry limit is reached, then reports the error.
        private fun handleError(error: AdvtError?) {
            Logger.log(LOG_TAG, "process Error " + error)
            // Removed before either branch: the retry branch adds it back, and the reporting
            // branch leaves it detached.
            manager.removeListener(this)
            if (retryCount == maxRetries) {
                timer.cancel()
                // A null error, or any type other than NO_FILL and NETWORK_ERROR, falls through to
                // onVideoError.
                if (error != null) {
                    when (error) {
                        AdvtError.NO_FILL -> {
                            listener.onNoFill()
                            return
                        }
                        AdvtError.NETWORK_ERROR -> {
                            listener.onNetworkError()
                            return
                        }
                        else -> {}
                    }
                }
                listener.onVideoError()
            } else {
                retryCount++
                Logger.log(LOG_TAG, "reload ads")
                listenToAdState()
                // Retries reload through loadAd even when showing failed, which restarts the
                // no-fill timer.
                loadAd()
            }
        }
    }
}
