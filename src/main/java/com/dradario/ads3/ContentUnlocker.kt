/*
 * Runs a rewarded-ad unlock for an AdRequest: unlockItem wraps the AdSource in a RewardedAdSource
 * whose listener is an UnlockTaskListener, points the shared SourceListener at that wrapper and
 * starts loading. Once the ad is ready, a ShowCommandTask is posted to the main thread. It waits
 * on ShowState, then starts the timeout timer and shows the ad. A reward is recorded in the
 * AdStateProvider picked by request class and completes the UnlockTask. Closes, failures and the
 * timeout abort it. The AdView is held weakly, so UI feedback is skipped once it is collected.
 */
package com.dradario.ads3

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dradario.ads3.AdEvents.AdError
import com.dradario.ads3.AdEvents.AdListener
import com.dradario.ads3.api.AdSource
import com.dradario.ads3.api.AdStateProvider
import com.dradario.ads3.api.AdView
import com.dradario.ads3.api.RewardedListener
import com.dradario.ads3.api.UnlockTask
import com.dradario.ads3.cache.AdRequest
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * The constructor is private, so instances come from UnlockerBuilder.build, whose map always holds
 * a provider under the null key.
 */
class ContentUnlocker private constructor(val source: AdSource
                                          , private val providers
                                          : Map<Class<*>?, AdStateProvider<*>>?
                                          , adView: AdView
                                          , private val timeoutSeconds: Float
                                          , private val showState: ShowState
) {
    companion object {
        var tag = "ContentUnlocker: Unlocker"
        /**
         * Builders start with this timeout. It is passed to AdTimer as timeoutSeconds.
         */
        private var defaultTimeout = 8f
    }

    /**
     * Set to the wrapper of the unlock in progress, and cleared by SourceListener when the ad
     * loads and on most terminal outcomes.
     */
    var currentTask: RewardedAdSource? = null
    /**
     * One timer guards the show phase: scheduleTask starts it just before show(), and it is
     * cancelled when the ad is ready, opens or fails.
     */
    private val timer = AdTimer()
    val adViewRef = WeakReference<AdView>(adView)

    private val sourceListener = SourceListener()

    init {
        source.setListener(sourceListener)
    }

    // Falls back to the default provider registered under the null key.
    fun <T> getProvider(providerClass: Class<T>): AdStateProvider<T>? {
        if (providers == null) return null
        // Lookup is by exact class, so a request whose class has no entry, including a subclass of
        // a registered type, gets the provider stored under null, which the builder sets to a
        // shared-preferences store.
        return providers[providerClass] as AdStateProvider<T>?
                ?: providers[null] as AdStateProvider<T>?
    }

    fun startTimer(task: UnlockTask) {
        Logger.log(tag, "set timer")
        // On timeout the ad is treated as unavailable, and the SourceListener is cleared so that a
        // late source callback is dropped instead of reaching the aborted task.
        timer.schedule(Runnable {
            Logger.log(tag, "timer reached")
            adViewRef.get()?.hideOverlay()
            adViewRef.get()?.showAdNotAvailable()
            task.abort()
            sourceListener.clearListener()
        }, timeoutSeconds)
    }

    class UnlockerBuilder(
        context: Context,
        val source: AdSource,
        val showState: ShowState
    ) {
        var adView = AdView.EMPTY
        val providers: HashMap<Class<*>?, AdStateProvider<*>> = HashMap()
        var timeoutSeconds = defaultTimeout

        init {
            val stateProvider = SharedPrefsUnlockStore.create<AdRequest>(context.applicationContext)
            // The application context is used so that the default store is not tied to the
            // caller's Activity.
            providers[null] = stateProvider
        }

        fun build() = ContentUnlocker(source, providers, adView, timeoutSeconds, showState)
    }

    /**
     * Starts one unlock: the source loads the ad, and the task ends with the ad's outcome.
     */
    fun unlockItem(request: AdRequest, task: UnlockTask) {
        val adSource = RewardedAdSource(source)
        // The !! relies on the builder's null-key default; the listener is bound to this request
        // and task, so outcomes are recorded against them.
        adSource.listener = UnlockTaskListener(this, task, getProvider(request.javaClass)!!, request)
        currentTask = adSource
        // This replaces any previous unlock's listener, so only the latest unlock receives source
        // callbacks.
        sourceListener.listener = adSource
        source.load()
    }

    /**
     * True while an unexpired unlock is stored for the request.
     */
    fun isItemUnlocked(request: AdRequest): Boolean {
        // The result is the inverse of the provider's isAvailable, and false when no provider
        // exists.
        return getProvider(request.javaClass)?.isAvailable(request)?.not() ?: false
    }

    private fun releaseTask() {
        Logger.log(tag, "release task to reuse")
        this.currentTask = null
    }

    private fun cancelTimer() {
        Logger.log(tag, "timer cleared")
        timer.cancel()
    }

    private fun scheduleTask(task: UnlockTask) {
        startTimer(task)
    }

    /**
     * Posts the show command to the main looper's queue.
     */
    private fun postTask(task: UnlockTask) {
        // A main-looper Handler makes the show command run on the UI thread whichever thread
        // delivered onAdReady.
        Handler(Looper.getMainLooper()).post(ShowCommandTask(this, task))
    }

    private class ShowCommandTask internal constructor(
        private val unlocker: ContentUnlocker,
        private val task: UnlockTask) : Runnable {
        override fun run() {
            Logger.log(ContentUnlocker.tag, "task's Listener : addShowCommand")
            // Each run replaces the ShowState listener, so only the latest command can fire; if
            // ShowState is not ready, pending stays true and onReady waits for a later
            // dispatchPending.
            unlocker.showState.readyListener = (object : ShowState.ShowStateListener {
                override fun onReady() {
                    Logger.log(ContentUnlocker.tag, "showRewarded")
                    // Starting the timer right before show() bounds how long the ad may take to
                    // open; onAdShown or onAdFailed cancels it.
                    unlocker.scheduleTask(task)
                    unlocker.source.show()
                }
            })
            unlocker.showState.pending = true
            unlocker.showState.dispatchPending()
        }
    }

    class UnlockTaskListener
    constructor(
        private val unlocker: ContentUnlocker,
        private val task: UnlockTask,
        private val provider: AdStateProvider<AdRequest>,
        private val request: AdRequest
    ) : AdListener {
        override fun onAdReady() {
            Logger.log(ContentUnlocker.tag, "task's Listener : prepared")
            unlocker.cancelTimer()
            unlocker.postTask(task)
        }

        override fun onAdShown() {
            Logger.log(ContentUnlocker.tag, "task's Listener : opened")
            unlocker.cancelTimer()
            unlocker.adViewRef.get()?.hideOverlay()
        }

        // Closing without the reward releases the request. Only onAdRewarded commits it.
        override fun onAdClosed() {
            Logger.log(ContentUnlocker.tag, "task's Listener : closed")
            provider.removeUnlock(request)
            task.abort()
        }

        override fun onAdRewarded() {
            Logger.log(ContentUnlocker.tag, "task's Listener : success")
            provider.markUnlocked(request)
            task.complete()
        }

        override fun onAdFailed(error: AdError) {
            Logger.log(ContentUnlocker.tag, "task's Listener : error $error")
            unlocker.adViewRef.get()?.hideOverlay()
            unlocker.cancelTimer()
            // NETWORK_ERROR gets the connection message; every other AdError gets the
            // not-available message.
            when (error) {
                AdError.NETWORK_ERROR -> unlocker.adViewRef.get()?.showConnectionError()

                else -> unlocker.adViewRef.get()?.showAdNotAvailable()
            }

            provider.removeUnlock(request)
            task.abort()
        }
    }

    /**
     * Forwards source callbacks to listener. Terminal outcomes clear it after forwarding. onLoaded
     * and onVideoOpened keep it because more callbacks follow.
     */
    inner class SourceListener : RewardedListener {

        /**
         * Null between unlocks and after a terminal callback or the timeout; callbacks that arrive
         * then are dropped.
         */
        var listener: RewardedListener? = null

        fun clearListener() {
            Logger.log(tag, "released listener")
            listener = null
        }

        override fun onLoaded() {
            Logger.log(tag, "Source listener: remove current task")
            // currentTask is cleared as soon as the ad loads, while the unlock carries on through
            // the listener.
            releaseTask()
            if (listener != null) {
                listener!!.onLoaded()
            }
        }

        override fun onClosed() {
            if (listener != null) {
                listener!!.onClosed()
                clearListener()
            }
        }

        override fun onRewarded() {
            releaseTask()
            if (listener != null) {
                listener!!.onRewarded()
                clearListener()
            }
        }

        override fun onVideoError() {
            Logger.log(tag, "Source listener: VideoError")
            releaseTask()
            if (listener != null) {
                listener!!.onVideoError()
                clearListener()
            }
        }

        override fun onNoFill() {
            Logger.log(tag, "Source listener: NoFill")
            releaseTask()
            if (listener != null) {
                listener!!.onNoFill()
                clearListener()
            }
        }

        override fun onVideoOpened() {
            Logger.log(tag, "Source listener: VideoOpened")
            if (listener != null) {
                listener!!.onVideoOpened()
            }
        }

        override fun onNetworkError() {
            Logger.log(tag, "Source listener: NetworkError")
            releaseTask()
            if (listener != null) {
                listener!!.onNetworkError()
                clearListener()
            }
        }

    }
}
