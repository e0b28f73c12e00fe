package com.dradario.exit_dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Process
import com.dradario.analytics.Analyst
import java.lang.ref.WeakReference
import java.util.Locale

abstract class BaseExitDialogPresenter protected constructor(
        private val analytics: Analyst?) : ExitDialogListener {
    /**
     * Must be set before any click callback, otherwise reading it throws. It is weak so the
     * presenter does not keep the Activity alive. Once that Activity is collected, the clicks only
     * track.
     */
    lateinit var activityRef: WeakReference<Activity>

    var promoApp: CrossPromoApp? = null

    var market: Market? = null

    override fun onImpression() {
        trackEvent("exit_impression")
    }

    override fun onMoreAppsClick() {
        trackEvent("exit_moreapps_click")

        // Exits only when both the Activity and the market are present, even if no app could open
        // the url.
        this.activityRef.get()?.let { activity ->
            market?.let {
                openUri(activity, it.developerUrl)
                exitApp()
            }
        }
    }

    override fun onBannerClick() {
        trackEvent("exit_banner_click")

        this.activityRef.get()?.let { activity ->
            market?.let {
                promoApp?.let {

                    // market is a mutable property, so it cannot be smart-cast here and is read
                    // with !!. Here it refers to promoApp.
                    // %3D is the url-encoded '=' completing the utm_source referrer parameter
                    val uri = String.format(Locale.ENGLISH, market!!.appUrlScheme, it.getPackageFor(market!!), "%3D" + it.key)
                    // For example, Google Play, GUITAR_PAID with key "guitar" gives
                    // "...details?id=com.dradario.realguitar&referrer=utm_source%3Dguitar_exit_popup".
                    openUri(activity, uri)

                    exitApp()
                }
            }
        }
    }

    override fun onYesClick() {
        trackEvent("exit_yes")

        exitApp()
    }

    override fun onNoClick() {
        trackEvent("exit_no")
    }

    /**
     * Kills the whole process after finishing, so nothing after a call to this runs.
     */
    private fun exitApp() {
        activityRef.get()?.apply {
            if (!isFinishing) {
                finish()
            }
        }

        Process.killProcess(Process.myPid())
    }

    private fun trackEvent(event: String) {
        // app_name is "null" whenever promoApp is unset. Without analytics nothing is logged.
        val params = mapOf(
                "app_name" to promoApp?.name.toString()
        )

        analytics?.logEventWithParams(event, params)
    }

    companion object {

        private fun openUri(activity: Activity, uri: String) {
            val browse: Intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(uri)
            }

            // Without a handling activity the call does nothing, which avoids
            // ActivityNotFoundException.
            if (browse.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(browse)
            }
        }
    }
}
