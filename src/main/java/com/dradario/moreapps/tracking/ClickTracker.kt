/*
 * Receives screen open, close and refresh events, plus view, click and open events for each app.
 */
package com.dradario.moreapps.tracking

interface ClickTracker {

    fun trackClosed()

    fun trackRefresh()

    fun trackOpened()

    fun trackAppOpen(appId: String)

    fun trackAppClick(appId: String)

    fun trackAppView(appId: String)
}
