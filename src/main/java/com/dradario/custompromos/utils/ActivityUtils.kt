/*
 * Puts an activity into fullscreen. Both helpers return early for a null or finishing activity, or
 * a destroyed one on API 17 and up; hideStatusBar uses window features and flags, while
 * hideNavigation sets system UI visibility flags.
 */
package com.dradario.custompromos.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

internal object ActivityUtils {
    @JvmStatic
    fun hideStatusBar(activity: Activity?) {
        if (isFinishingOrDestroyed(activity) || activity == null) return

        // Android only accepts this before content is added, so hideStatusBar must run before
        // setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activity.window?.run {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }
    }

    @JvmStatic
    fun isFinishingOrDestroyed(activity: Activity?) = when {
        activity == null || activity.isFinishing -> true
        Build.VERSION.SDK_INT >= 17 -> activity.isDestroyed
        else -> false
    }


    @JvmStatic
    fun hideNavigation(activity: Activity?) {
        if (isFinishingOrDestroyed(activity) || activity == null) return

        val flags = if (Build.VERSION.SDK_INT >= 16) {
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        // API 19 and up gets fullscreen, hidden navigation and immersive sticky; 16 to 18 gets the
        // first two; older versions get only hidden navigation.
        val finalFlags = if (Build.VERSION.SDK_INT >= 19) flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else flags

        activity.window?.decorView?.systemUiVisibility = finalFlags
    }
}
