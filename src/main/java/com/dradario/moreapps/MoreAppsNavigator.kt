/*
 * Gives the screen its optional feature and content, plus package checks, URL opening and app
 * launching.
 */
package com.dradario.moreapps

import com.dradario.moreapps.model.entity.MoreAppsFeature

interface MoreAppsNavigator {

    val feature: MoreAppsFeature?
    val content: MoreAppsContract.Content

    fun isPackageInstalled(packageName: String): Boolean
    fun openUrl(url: String)
    fun launchPackage(packageName: String)
}
