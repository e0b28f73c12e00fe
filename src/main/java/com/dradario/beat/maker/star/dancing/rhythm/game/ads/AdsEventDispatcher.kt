/*
 * Fans out ad lifecycle callbacks: each override runs the base listener first, then forwards the
 * same arguments to matching registered listeners. Matching is by class hierarchy, not exact
 * class, and removal is by key.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import com.dradario.ads2.Advt
import com.dradario.ads2.AdvtError
import com.dradario.ads2.AdvtListener

/**
 * Listener that forwards ad events to the registered listeners whose [Advt] class matches the event's ad.
 */
internal class AdsEventDispatcher : AdvtListener() {

    /**
     * One listener per ad class; putting a listener under an existing key replaces the earlier
     * one.
     */
    val listeners = mutableMapOf<Class<out Advt<*>>, AdvtListener>()

    fun removeListener(
        clazz: Class<out Advt<*>>
    ) {
        listeners.remove(clazz)
    }

    private fun dispatch(
        clazz: Class<out Advt<*>>,
        callFunction: (AdvtListener) -> Unit
    ) {
        // A key matches when it is the ad's class or a supertype of it, so a listener under the
        // base Advt class hears every ad. map builds the full list before any callback runs, so
        // callbacks may change the map without breaking this pass.
        listeners.keys
            .map { key -> if (key.isAssignableFrom(clazz)) listeners[key] else null }
            .asSequence()
            .filterNotNull()
            .forEach(callFunction)
    }

    override fun onAdClicked(advt: Advt<*>) {
        super.onAdClicked(advt)
        dispatch(advt.javaClass) {
            it.onAdClicked(advt)
        }
    }

    override fun onAdFailedToLoad(advt: Advt<*>, error: AdvtError) {
        super.onAdFailedToLoad(advt, error)
        dispatch(advt.javaClass) {
            it.onAdFailedToLoad(advt, error)
        }
    }

    override fun onAdLoaded(advt: Advt<*>) {
        super.onAdLoaded(advt)
        dispatch(advt.javaClass) {
            it.onAdLoaded(advt)
        }
    }

    override fun onAdOpened(advt: Advt<*>) {
        super.onAdOpened(advt)
        dispatch(advt.javaClass) {
            it.onAdOpened(advt)
        }
    }

    override fun onAdClosed(advt: Advt<*>) {
        super.onAdClosed(advt)
        dispatch(advt.javaClass) {
            it.onAdClosed(advt)
        }
    }

    override fun onAdFailedToShow(advt: Advt<*>, error: AdvtError) {
        super.onAdFailedToShow(advt, error)
        dispatch(advt.javaClass) {
            it.onAdFailedToShow(advt, error)
        }
    }

}
