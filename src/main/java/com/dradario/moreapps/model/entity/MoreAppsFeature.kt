/*
 * The moreapps config as mutable fields, each bound to its FeatureField key, with nested AppInfo
 * entries for the apps. Every field starts with a default, so an instance is usable before any
 * value is set. Both classes are Serializable, so the whole feature can be Java-serialised.
 */
package com.dradario.moreapps.model.entity

import com.dradario.custompromos.annotations.FeatureField
import com.dradario.custompromos.annotations.Optional
import java.io.Serializable

/**
 * Config feature "moreapps": the apps shown in the carousel and how installed ones are treated.
 */
class MoreAppsFeature : Serializable {

    @FeatureField("apps")
    var appsInfos: Array<AppInfo> = emptyArray()

    @FeatureField("screen_title")
    @Optional
    var screenTitle: String? = null

    @FeatureField("hide_installed_apps")
    @Optional
    var hideInstalledApps = false

    @FeatureField("move_installed_to_end")
    @Optional
    var moveInstalledToEnd = false

    /**
     * The Int.MAX_VALUE default puts no practical cap on how many apps are shown.
     */
    @FeatureField("max_app_shown")
    @Optional
    var maxAppShown = Int.MAX_VALUE

    /**
     * These plain accessors sit beside the Kotlin getters. Their JVM names differ,
     * hideInstalledApps against getHideInstalledApps, so both exist.
     */
    fun hideInstalledApps() = hideInstalledApps

    fun moveInstalledToEnd() = moveInstalledToEnd

    fun maxAppShown() = maxAppShown

    class AppInfo : Serializable {
        @FeatureField("active")
        @Optional
        var active = true

        @FeatureField("app_name")
        var appName = ""

        @FeatureField("title")
        @Optional
        var title = ""

        @FeatureField("description")
        @Optional
        var appDescription = ""

        @FeatureField("icon_url")
        @Optional
        var iconImageUrl = ""

        @FeatureField("bg_portrait_url")
        @Optional
        var backPortImageUrl = ""

        @FeatureField("bg_landscape_url")
        @Optional
        var backLandImageUrl = ""

        @FeatureField("app_id")
        var appId = ""

        @FeatureField("free")
        @Optional
        var free = false

        /**
         * new is not a Kotlin keyword, so it works as a property name, which Java sees as getNew.
         */
        @FeatureField("new")
        @Optional
        var new = false

        @FeatureField("product_id")
        @Optional
        var productId = ""

        @FeatureField("link_to_app")
        @Optional
        var linkToApp = ""
    }
}
