/*
 * Drives the more-apps screen. Attaching a view reloads the items and restores the selection, and
 * selecting an item moves the highlight and logs an impression. Clicking the highlighted item
 * opens an in-app offer, launches the installed app or opens its store page. Tracking calls go to
 * the click tracker, and event logging goes to the optional analytics object, which is skipped
 * when null.
 */
package com.dradario.moreapps.presenter

import com.dradario.analytics.Analyst
import com.dradario.moreapps.MoreAppsContract
import com.dradario.moreapps.MoreAppsNavigator
import com.dradario.moreapps.tracking.ClickTracker

internal class MoreAppsPresenter(private val resolver: MoreAppsNavigator,
                                 private val player: ClickTracker,
                                 private val analytics: Analyst?)
    : MoreAppsContract.Controller {

    private val model: MoreAppsContract.Content = resolver.content
    private var view: MoreAppsContract.ContentListener? = null

    private var selectedPosition: Int = 0

    override fun attachView(view: MoreAppsContract.ContentListener) {
        this.view = view
        player.trackOpened()
        model.getItems().forEach {
            player.trackAppView(it.soundPath)
        }
        // Clearing between the two reads lets the tracker see the previous list while the view
        // gets a freshly built one with current install states.
        model.refresh()
        view.hideBanner()
        model.getItems().let { items ->
            if (items.isNotEmpty()) {
                view.onItemsLoaded(items)
                // A stale position outside the new list falls back to 0; for example, 5 with 3
                // items becomes 0.
                selectedPosition = selectedPosition.takeIf { it in 0..(items.size - 1) } ?: 0
                view.scrollToItem(selectedPosition)
                view.showSelected(selectedPosition)
            }
        }
        view.showTitle(model.getTitle())
    }

    override fun clickItem(position: Int) {
        // Only a click on the already selected item acts; clicks on other items are ignored here.
        if (position == selectedPosition) {
            model.getItem(position)?.let {
                if (it.productId.isNotEmpty()) {
                    view?.showInApp(it.productId)
                    return
                }
                if (it.isInstalled) {
                    resolver.launchPackage(it.packageName)
                } else {
                    val name = it.name
                    val packageName = it.packageName
                    val marketPrefix = it.market.storeUrlPrefix
                    val linkToApp = it.linkToApp
                    
                    logEventParam("more_apps_click", "appname", name)
                    
                    // A non-empty direct link wins; otherwise the market's store prefix is joined
                    // with the package name.
                    val link = if (linkToApp.isEmpty()) "$marketPrefix$packageName" else linkToApp
                    resolver.openUrl(link)
                }
            }
        }
    }

    override fun selectItem(position: Int) {
        player.trackClosed()
        model.getItem(position)?.let {
            player.trackAppClick(it.soundPath)
        }
        // Set before logging so that the impression names the newly selected app.
        selectedPosition = position
        trackImpression()
        view?.showSelected(position)
    }

    override fun detachView() {
        model.getItems().forEach {
            player.trackAppOpen(it.soundPath)
        }
        player.trackRefresh()
        view = null
    }

    override fun onEnter(view: MoreAppsContract.ContentListener) {
        logEvent("enter_moreapps")
        trackImpression()
        view.hideBanner()
    }

    override fun onBackPressed(): Boolean {
        logEvent("exit_moreapps")
        view?.close()
        // Always reports the back press as handled.
        return true
    }
    
    private fun trackImpression() = model.getItem(selectedPosition)?.let { logEventParam("more_apps_impression", "appname", it.name) }
    
    private fun logEvent(event: String) = analytics?.logEvent(event)
    private fun logEventParam(event: String, key: String, value: String)
        = analytics?.logEventWithParams(event, mapOf(key to value, "version" to "new"))
    
    companion object MoreAppsPresenterCompanion
}
