/*
 * Serves the app list to the presenter, building it once through the list builder and caching it
 * until refresh clears it; the title falls back to a fixed text when no feature is present.
 */
package com.dradario.moreapps.model

import com.dradario.moreapps.MoreAppsContract
import com.dradario.moreapps.MoreAppsNavigator
import com.dradario.moreapps.model.entity.AppMarket
import com.dradario.moreapps.model.entity.AppModel

internal class MoreAppsRepository(private val resolver: MoreAppsNavigator, private val appMarket: AppMarket) : MoreAppsContract.Content {

    private val apps = mutableListOf<AppModel>()

    override fun getTitle(): String = resolver.feature?.screenTitle ?: "More Apps"

    override fun getItems(): List<AppModel> {
        // An empty build leaves the cache empty, so the list is rebuilt on every call.
        if (apps.isEmpty()) {
            apps.addAll(AppListBuilder.buildAppList(resolver, appMarket))
        }
        return apps
    }

    override fun refresh() = apps.clear()

    override fun getItem(position: Int): AppModel = getItems()[position]

    companion object MoreAppsRepositoryCompanion {
        internal val appIds = arrayOf("drums", "guitar", "metronome", "piano", "toy_guitar", "tuner", "ukulele", "xylophone", "beat_maker", "piano_crush", "karaoke")
    }
}
