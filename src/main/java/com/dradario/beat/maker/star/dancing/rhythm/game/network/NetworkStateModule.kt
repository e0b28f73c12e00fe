/*
 * Exposes a Kodein module that binds NetworkStateProvider to NetworkStateChecker, so callers
 * depend on the interface rather than ConnectivityManager.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.network

import com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag.NetworkStateProvider
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import org.kodein.di.generic.with

object NetworkStateModule {

    private val module = Kodein.Module("NetworkStateModule") {

        // Every NetworkStateProvider lookup gets this one checker. ConnectivityManager must be bound elsewhere.
        bind<NetworkStateProvider>() with singleton {
            // Sharing one checker serves no stale value, since isConnected queries
            // ConnectivityManager on every read.
            NetworkStateChecker(instance())
        }
    }

    fun getModule() = module
}
