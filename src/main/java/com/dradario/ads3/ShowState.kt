package com.dradario.ads3

/**
 * Tracks whether a rewarded video can be shown and whether a show request is pending.
 */
class ShowState {
    var ready = false
    var pending = false
    var readyListener: ShowStateListener? = null

    /**
     * Fires once per pending request. While not ready, pending stays set for a later call.
     */
    fun dispatchPending() {
        if (ready && pending) {
            readyListener?.onReady()
            pending = false
        }
    }

    interface ShowStateListener {
        fun onReady()
    }
}
