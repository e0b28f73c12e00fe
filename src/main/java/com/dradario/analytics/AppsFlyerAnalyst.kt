/*
 * Forwards completed purchases to the AppsFlyer SDK, which is initialised and started as soon as
 * an instance is constructed. The public constructor supplies a conversion listener that only logs
 * attribution callbacks.
 */
package com.dradario.analytics

import android.app.Application
import android.content.Context
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import java.lang.ref.WeakReference

class AppsFlyerAnalyst private constructor(
        application: Application,
        id: String,
        conversionListener: AppsFlyerConversionListener
) : AbstractAnalyst() {

    constructor(application: Application, id: String) : this(application, id, AppsFlyerConversionLogger())

    private companion object {
        const val AF_PRODUCT_ID = "af_content_id"
    }

    private val appsFlyer = AppsFlyerLib.getInstance()
    /**
     * Held weakly, so this object does not keep the Application reachable; once it is cleared,
     * purchases are dropped without error.
     */
    private val contextRef = WeakReference<Context>(application)

    init {
        appsFlyer.init(id, conversionListener, application)
        appsFlyer.startTracking(application)
    }

    /**
     * Toggles the SDK's debug logging together with the console echo.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        appsFlyer.setDebugLog(enabled)
    }

    override fun trackPurchase(event: String, params: Map<String, String>) {
        // The incoming event name is ignored, and the AppsFlyer name comes from the PurchaseEvent
        // flags. Trial is checked first, so trial=1 with lifetime=1 gives g_sub_trial, and trial=0
        // with lifetime=0 gives g_sub_wo_trial.
        contextRef.get()?.let { context ->
            val nameEvent = when {
                params["trial"] == "1" -> "g_sub_trial"
                params["lifetime"] == "1" -> "g_lifetime"
                else -> "g_sub_wo_trial"
            }
            // Only the product id is sent; if current_product_id is absent from params, the mapped
            // value is null.
            appsFlyer.trackEvent(
                context,
                nameEvent,
                mapOf(AF_PRODUCT_ID to params["current_product_id"])
            )
        }
    }

    override fun trackEvent(event: String, params: Map<String, String>) {
    }
}
