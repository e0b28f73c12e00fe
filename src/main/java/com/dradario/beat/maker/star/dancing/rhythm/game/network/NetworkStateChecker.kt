package com.dradario.beat.maker.star.dancing.rhythm.game.network

import android.net.ConnectivityManager
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag.Flag

class NetworkStateChecker(private val connectivityManager: ConnectivityManager) : Flag {

    /**
     * Read on every access. No active network counts as disconnected.
     */
    override val isEnabled: Boolean
        get() = connectivityManager.activeNetworkInfo?.isConnected ?: false
}
