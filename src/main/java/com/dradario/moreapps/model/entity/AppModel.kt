package com.dradario.moreapps.model.entity

/**
 * One card of the carousel, built by AppListBuilder from an active entry of the feature.
 */
data class AppModel(val market: AppMarket,
                    val name: String,
                    val title: String,
                    val description: String,
                    val iconUrl: String,
                    val bgPortraitUrl: String,
                    val bgLandscapeUrl: String,
                    val packageName: String,
                    val hasFreeMark: Boolean,
                    val isInstalled: Boolean,
                    val hasNewMark: Boolean,
                    val hasSound: Boolean,
                    val productId: String,
                    val linkToApp: String) {

    /**
     * Asset played while the card is centred; empty for apps without a bundled sound.
     */
    val soundPath: String
        get() = if (hasSound) "moreapps/sounds/$name.wav" else ""
}
