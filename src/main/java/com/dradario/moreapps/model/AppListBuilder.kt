package com.dradario.moreapps.model

internal object AppListBuilder {
    @JvmStatic
    fun buildAppList(resolver: com.dradario.moreapps.MoreAppsNavigator, appMarket: com.dradario.moreapps.model.entity.AppMarket): List<com.dradario.moreapps.model.entity.AppModel> {
        val result = mutableListOf<com.dradario.moreapps.model.entity.AppModel>()
        val feature = resolver.feature

        // A null feature yields an empty list. Only active entries are kept, in feature order.
        feature?.appsInfos?.filter { it.active }?.forEach {
            result.add(com.dradario.moreapps.model.entity.AppModel(appMarket, it.appName, it.title, it.appDescription, it.iconImageUrl, it.backPortImageUrl, it.backLandImageUrl,
                                                                       it.appId, it.free, resolver.isPackageInstalled(it.appId), it.new,
                                                                       MoreAppsRepository.appIds.contains(it.appName),
                                                                       it.productId,
                                                                       it.linkToApp
                                                                       
            ))
        }
        // Without a feature the list is returned unfiltered, unsorted and uncapped.
        return feature?.let { result.filterAndSort(it) } ?: result
    }

    @JvmStatic
    private fun List<com.dradario.moreapps.model.entity.AppModel>.filterAndSort(feature: com.dradario.moreapps.model.entity.MoreAppsFeature): List<com.dradario.moreapps.model.entity.AppModel> {
        val list = when {
            // When every app is installed the list is kept as it is
            feature.hideInstalledApps() -> if (this.all { it.isInstalled }) this else this.filter { (it.isInstalled && it.productId.isEmpty()).not() }
            // The sort is stable, so apps keep their relative order within each group.
            feature.moveInstalledToEnd() -> this.sortedWith(InstalledLastComparator)
            else -> this
        }
        val max = feature.maxAppShown()
        // Returns the whole list when it is shorter than max. A negative max throws.
        return list.take(max)
    }

    /**
     * Puts apps that are not installed before installed ones.
     */
    private object InstalledLastComparator : Comparator<com.dradario.moreapps.model.entity.AppModel> {
        override fun compare(first: com.dradario.moreapps.model.entity.AppModel, second: com.dradario.moreapps.model.entity.AppModel): Int = when {
            first.isInstalled == second.isInstalled -> 0
            first.isInstalled -> 1
            else -> -1
        }

    }
}
