/*
 * The ad UI contract. By default onPause shows the overlay and onResume hides it, so
 * implementations need only the four display calls.
 */
package com.dradario.ads3.api

/**
 * What the user sees around an ad: a spinner overlay and the error dialogs. While a promo is
 * awaited the screen is paused behind the overlay.
 */
interface AdView {
    fun showOverlay()
    fun hideOverlay()
    fun showAdNotAvailable()
    fun showConnectionError()

    fun onPause() = showOverlay()

    fun onResume() = hideOverlay()

    companion object {
        // EMPTY ignores every call, so a holder can always keep a non-null AdView.
        val EMPTY: AdView = object : AdView {
            override fun showOverlay() = Unit
            override fun hideOverlay() = Unit
            override fun showAdNotAvailable() = Unit
            override fun showConnectionError() = Unit
        }
    }
}
