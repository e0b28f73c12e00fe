/*
 * Turns a banner page's action string into an intent and starts it, or logs a warning when nothing
 * on the device can handle it.
 */
package com.dradario.crosspromo

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.pagerbanner.BannerPage

/**
 * Opens a banner page's action as the direct link promo does: a url is viewed, a value without a
 * scheme is the package of an app to launch.
 */
class OpenCrossPromoUseCase(private val context: Context) {

    fun execute(page: BannerPage) {
        val uri = Uri.parse(page.action)
        // A web url has a scheme and is viewed. A bare package name parses with no scheme, and its
        // launch intent is null when that app is not installed.
        val intent = if (!uri.scheme.isNullOrEmpty()) {
            Intent(Intent.ACTION_VIEW, uri)
        } else {
            context.packageManager.getLaunchIntentForPackage(page.action)
        }
        if (intent == null || context.packageManager.queryIntentActivities(intent, 0).isEmpty()) {
            Logger2.warn("CrossPromoPack", "Can't open an activity for ${page.action}")
            return
        }
        // NEW_TASK is required to start an activity from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
