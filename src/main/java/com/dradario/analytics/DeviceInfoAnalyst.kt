/*
 * Decorator that passes every Analyst call to the wrapped analyst and adds two things. One is a
 * purchase helper that builds the purchase_completed parameters. The other is a device report sent
 * from the constructor. The sent flag lives in private SharedPreferences, so the report goes out
 * once per app data, not once per instance.
 */
package com.dradario.analytics

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.dradario.inapplibrary.IaProduct

class DeviceInfoAnalyst(context: Context, private val wrapped: Analyst) : PurchaseAnalyst {

    private companion object {
        const val PREFS_NAME = "com.dradario.analytics"
        const val PREFS_KEY = "bi_event_sent"
        const val EVENT_NAME = "dradario_bi_event"
    }

    init {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        if (!prefs.getBoolean(PREFS_KEY, false)) {
            // The flag is written before the event is logged, so a failure after this point still
            // counts as sent.
            prefs.edit().putBoolean(PREFS_KEY, true).apply()

            val displayMetrics = DisplayMetrics()
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val size = Point()
            // getRealSize needs API 17; older devices fall back to getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size)
            } else {
                display.getSize(size)
            }

            // The longer side is always reported first, whatever the orientation: a 1080x2340
            // portrait screen becomes 2340x1080.
            val width = maxOf(size.x, size.y)
            val height = minOf(size.x, size.y)

            display.getMetrics(displayMetrics)
            val density = displayMetrics.density.toDouble()

            // Buckets by lower bound: a density of 2.625 gives xhdpi, and 0.75 gives ldpi.
            val densityName = when {
                density >= 4.0 -> "xxxhdpi"
                density >= 3.0 -> "xxhdpi"
                density >= 2.0 -> "xhdpi"
                density >= 1.5 -> "hdpi"
                density >= 1.0 -> "mdpi"
                else -> "ldpi"
            }

            // Sent through the wrapped analyst, which is already assigned as a constructor
            // property, e.g. screen=2340x1080xhdpi.
            logEventWithParams(EVENT_NAME, mapOf("screen" to "${width}x${height}$densityName"))
        }
    }

    override fun logPurchase(iaProduct: IaProduct, source: String) {
        logEventWithParams(PurchaseAnalyst.PURCHASE_COMPLETED_EVENT, PurchaseEvent(iaProduct, source).params)
    }

    override fun logEvent(event: String) = wrapped.logEvent(event)
    override fun logEventWithParams(event: String, params: Map<String, String>) = wrapped.logEventWithParams(event, params)
    override fun setEnabled(enabled: Boolean) = wrapped.setEnabled(enabled)
}
