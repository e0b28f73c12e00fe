/*
 * Base for interstitial promos whose show step only writes a debug log under the tag each subclass
 * supplies.
 */
package com.dradario.custompromos.promos.promo

import android.app.Activity
import android.util.Log
import com.dradario.custompromos.promos.config.BasePromoConfig

internal abstract class BaseInterstitialPromo(config: BasePromoConfig) : BasePromo<BasePromoConfig>(config) {

    override fun handleShow(activity: Activity, impressionCount: Int) {
        Log.d(tag, "handleShow")
    }

    abstract val tag: String
}
