/*
 * Bridges MoPub ad formats to the RewardedAdvt base. Subclasses supply loadAd, isAdReady and
 * showAd and report results through onAdLoaded and reportError. doLoad and show are final and wrap
 * the subclass calls with activity and connectivity checks, which turn a missing activity or
 * network into failure notifications. The loaded flag is set on success, and it is cleared on any
 * error and after each show.
 */
package com.dradario.mopub.ads

import android.app.Activity
import android.util.Log
import com.dradario.ads2.AdvtError
import com.dradario.ads2.AdvtType
import com.dradario.ads2.RewardedAdvt
import com.mopub.mobileads.MoPubErrorCode

abstract class AdLoader(activity: Activity, type: AdvtType) : RewardedAdvt<Activity>(activity, type) {

    protected abstract fun loadAd()

    protected abstract fun isAdReady(): Boolean

    protected abstract fun showAd()

    final override fun doLoad() {
        if (paused) {
            Log.d("Ads", "${javaClass.simpleName} load(params) is not implemented. Loading without params... load(null)")
        }

        // With no activity, nothing is loaded and no failure is reported.
        activity?.let {
            if (!isNetworkAvailable(it)) {
                notifyFailedToLoad(AdvtError.NETWORK_ERROR)
                return
            }

            loadAd()
        }
    }

    final override fun show(activity: Activity?) {
        if (activity == null) {
            notifyFailedToShow(AdvtError.INTERNAL_ERROR)
        } else {
            if (!isNetworkAvailable(activity)) {
                notifyFailedToShow(AdvtError.NETWORK_ERROR)
            } else {
                if (isAdReady()) {
                    showAd()
                    // Cleared after showing, so the same ad does not count as ready again until a
                    // new load succeeds.
                    loaded = false
                } else {
                    notifyFailedToShow(AdvtError.NO_FILL)
                }
            }
        }
    }

    protected fun onAdLoaded() {
        loaded = true
        notifyLoaded()
    }

    /**
     * Maps MoPub codes to AdvtError. For example, NETWORK_NO_FILL counts as a network error, not
     * NO_FILL, and any code not listed becomes REQUEST_ERROR.
     */
    protected fun reportError(errorCode: MoPubErrorCode) {
        loaded = false
        val error = when (errorCode) {
            MoPubErrorCode.NO_FILL -> AdvtError.NO_FILL
            MoPubErrorCode.NO_CONNECTION,
            MoPubErrorCode.NETWORK_INVALID_STATE,
            MoPubErrorCode.NETWORK_NO_FILL,
            MoPubErrorCode.NETWORK_TIMEOUT -> AdvtError.NETWORK_ERROR
            MoPubErrorCode.INTERNAL_ERROR -> AdvtError.INTERNAL_ERROR
            MoPubErrorCode.UNSPECIFIED -> AdvtError.UNKNOWN_ERROR
            else -> AdvtError.REQUEST_ERROR
        }
        notifyFailedToLoad(error)
    }
}
