/*
 * Builds an HTML banner promo's config from JSON: banner_url is required, and its file name
 * without folder or extension (e.g. "promo.v2.html" gives "promo") is the key used to check the
 * shared cache.
 */
package com.dradario.custompromos.promos.config

import android.content.Context
import com.dradario.custompromos.promos.cache.Cache
import com.dradario.custompromos.utils.getFileName
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class HtmlInAppPromoConfig(
        jsonObject: JSONObject,
        val cache: Cache,
        context: Context
) : BasePromoConfig(jsonObject) {

    val contextWeak: WeakReference<Context> = WeakReference(context)
    /**
     * A missing URL makes construction fail with IllegalStateException instead of JSONException.
     */
    val bannerUrl: String = try {
        getString(jsonObject, BANNER_URL)
    } catch (e: JSONException) {
        throw IllegalStateException("Banner url not founded.")
    }

    val hasBannerCache: Boolean
        get() = cache.hasCache(bannerName)

    val bannerName: String = bannerUrl.getFileName()

    companion object {
        private const val BANNER_URL = "banner_url"
    }
}
