/*
 * Carries out navigation through whichever Activity the weak reference still holds, and does
 * nothing or returns false once it is gone. Its content is a MoreAppsRepository built with this
 * navigator and the given market.
 */
package com.dradario.moreapps.android

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.dradario.moreapps.MoreAppsContract
import com.dradario.moreapps.MoreAppsNavigator
import com.dradario.moreapps.model.MoreAppsRepository
import com.dradario.moreapps.model.entity.AppMarket
import com.dradario.moreapps.model.entity.MoreAppsFeature
import java.lang.ref.WeakReference

abstract class BaseNavigator(activity: Activity,
                             appMarket: AppMarket,
                             feature: MoreAppsFeature?) : MoreAppsNavigator {

    private val model = MoreAppsRepository(this, appMarket)
    override val feature: MoreAppsFeature? = feature
    /**
     * A var so the fragment can point it at a recreated Activity; the weak reference leaves the
     * Activity free to be collected.
     */
    var activityRef: WeakReference<Activity> = WeakReference(activity)

    //region MoreAppsNavigator methods

    override val content: MoreAppsContract.Content
        get() = model

    override fun isPackageInstalled(packageName: String): Boolean {
        return try {
            activityRef.get()?.let {
                // Only whether this call throws matters; the returned info is discarded.
                it.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                true
            } ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun openUrl(url: String) {
        activityRef.get()?.apply {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // Starting an intent that no app can resolve would throw, so in that case the URL is
            // dropped instead.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    override fun launchPackage(packageName: String) {
        activityRef.get()?.apply {
            val packageManager = packageManager
            // Null when the package is absent or has no launch entry, and then nothing happens.
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            launchIntent?.let { startActivity(it) }
        }
    }

    //endregion

    companion object
}
