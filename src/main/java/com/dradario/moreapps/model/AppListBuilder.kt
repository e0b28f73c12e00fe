/*
 * Turns the feature's app entries into the models shown on screen. Inactive entries are dropped,
 * and each kept entry is tagged with its install state and with whether its name appears in the
 * repository's name array. The result is then filtered or reordered by the feature's flags and cut
 * to its maximum count.
 */
package com.dradario.moreapps.model

import com.dradario.moreapps.MoreAppsNavigator
import com.dradario.moreapps.model.entity.AppMarket
import com.dradario.moreapps.model.entity.AppModel
import com.dradario.moreapps.model.entity.MoreAppsFeature

internal object AppListBuilder {
    @JvmStatic
    fun buildAppList(resolver: MoreAppsNavigator, appMarket: AppMarket): List<AppModel> {
        val result = mutableListOf<AppModel>()
        val feature = resolver.feature

        // A null feature or app list leaves the result empty.
        feature?.appsInfos?.filter { it.active }?.forEach {
            result.add(AppModel(appMarket, it.appName, it.title, it.appDescription, it.iconImageUrl, it.backPortImageUrl, it.backLandImageUrl,
                                                                       it.appId, it.free, resolver.isPackageInstalled(it.appId), it.new,
                                                                       MoreAppsRepository.appIds.contains(it.appName),
                                                                       it.productId,
                                                                       it.linkToApp
                                                                       
            ))
        }
        return feature?.let { result.filterAndSort(it) } ?: result
    }

    @JvmStatic
    private fun List<AppModel>.filterAndSort(feature: MoreAppsFeature): List<AppModel> {
        // Hiding installed apps takes priority over moving them to the end; for example [A
        // installed, B, C installed with a product id] becomes [B, C].
        val list = when {
            // When every app is installed the list is kept as it is
            feature.hideInstalledApps() -> if (this.all { it.isInstalled }) this else this.filter { (it.isInstalled && it.productId.isEmpty()).not() }
            // The sort is stable, so [A installed, B, C installed, D] becomes [B, D, A, C].
            feature.moveInstalledToEnd() -> this.sortedWith(InstalledLastComparator)
            else -> this
        }
        val max = feature.maxAppShown()
        return list.take(max)
    }

    private object InstalledLastComparator : Comparator<AppModel> {
        override fun compare(first: AppModel, second: AppModel): Int = when {
            first.isInstalled == second.isInstalled -> 0
            first.isInstalled -> 1
            else -> -1
        }

    }
}
