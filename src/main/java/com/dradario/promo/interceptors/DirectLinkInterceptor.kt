/*
 * Opens a direct link for the "direct_link_promo" action. It reads primary_url and alternative_url
 * through PromoUrls and tries the primary first, moving to the alternative only when the primary
 * cannot be opened. Every event is reported as handled, whether a link opened or not.
 */
package com.dradario.promo.interceptors

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.custompromos.promos.PromoActionInterceptor
import com.dradario.custompromos.promos.config.CustomActionConfig

class DirectLinkInterceptor(private val context: Context): ActionFilteredInterceptor() {
    companion object {
        private const val CUSTOM_ACTION_NAME = "direct_link_promo"
    }

    override fun interceptEvent(event: String?, flowController: PromoActionInterceptor.FlowController): Boolean {
        (flowController.promoDetails as? CustomActionConfig)?.apply {
            // The action name is checked again here, so events for any other action fall straight
            // through to return true.
            if (actionName == CUSTOM_ACTION_NAME) {
                with(PromoUrls(this)) {
                    if (!openPromoUrl(primaryUrl)) openPromoUrl(alternativeUrl)
                }
            }
        }
        // This is true even when neither url could be opened.
        return true
    }

    override val actionNames: List<String>
        get() = listOf(CUSTOM_ACTION_NAME)

    // A url without a scheme is treated as the package name of an app to launch
    private fun openPromoUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        // A url with a scheme is opened as a VIEW intent. A bare string such as
        // "com.dradario.metronome" is taken as a package and must be installed and have a launch
        // intent, or the method returns false without starting anything.
        val intent = if (!uri.scheme.isNullOrEmpty()) {
            Intent(Intent.ACTION_VIEW, uri)
        } else {
            if (!isPackageInstalled(url)) return false
            val launchIntent = context.packageManager.getLaunchIntentForPackage(url)
            if (launchIntent == null) return false
            Intent().apply {
                component = launchIntent.component
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
        }

        // This replaces all other flags. NEW_TASK is needed because context may not be an
        // Activity, and starting an activity from a non-Activity context requires it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // If no activity can handle the intent, the method logs a warning and returns false
        // instead of letting startActivity throw.
        val list = context.packageManager.queryIntentActivities(intent, 0)
        if (!list.isEmpty()) {
            context.startActivity(intent)
            return true
        }
        Logger2.warn("CrossPromoPack", "Can't open an activity for $url")
        return false
    }

    private fun isPackageInstalled(packageName: String): Boolean
            = try {
        // getPackageInfo throws NameNotFoundException for a missing package, and that exception is
        // mapped to false.
        context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
