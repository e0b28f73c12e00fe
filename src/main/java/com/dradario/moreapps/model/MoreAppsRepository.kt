package com.dradario.moreapps.model

internal class MoreAppsRepository(private val resolver: com.dradario.moreapps.MoreAppsNavigator, private val appMarket: com.dradario.moreapps.model.entity.AppMarket) : com.dradario.moreapps.MoreAppsContract.Content {

    private val apps = mutableListOf<com.dradario.moreapps.model.entity.AppModel>()

    override fun getTitle(): String = resolver.feature?.screenTitle ?: "More Apps"

    override fun getItems(): List<com.dradario.moreapps.model.entity.AppModel> {
        // Builds lazily. An empty build result is rebuilt on every call.
        if (apps.isEmpty()) {
            apps.addAll(AppListBuilder.buildAppList(resolver, appMarket))
        }
        return apps
    }

    override fun refresh() = apps.clear()

    /**
     * Throws for an out-of-range position instead of returning null.
     */
    override fun getItem(position: Int): com.dradario.moreapps.model.entity.AppModel = getItems()[position]

    companion object MoreAppsRepositoryCompanion {
        /**
         * Apps whose name appears here get that flag set on their model.
         */
        internal val appIds = arrayOf("drums", "guitar", "metronome", "piano", "toy_guitar", "tuner", "ukulele", "xylophone", "beat_maker", "piano_crush", "karaoke")
    }
}
