/*
 * Reports whether the device has a connected active network, treating the absence of any active
 * network as disconnected.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.network

import android.net.ConnectivityManager
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag.NetworkStateProvider

class NetworkStateChecker(private val connectivityManager: ConnectivityManager) : NetworkStateProvider {

    override val isConnected: Boolean
        get() = connectivityManager.activeNetworkInfo?.isConnected ?: false
}
