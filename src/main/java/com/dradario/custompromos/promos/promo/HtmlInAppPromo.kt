/*
 * Runs an HTML banner promo. Constructing it checks the cache for the banner and, on a miss,
 * downloads it in the background; showing it starts an activity that is given the banner's cache
 * name. A completed download cleans the banner named in user options, caches the new body under
 * the config's banner name and records that name there. If the weak context has been collected by
 * then, the download result is discarded.
 */
package com.dradario.custompromos.promos.promo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dradario.custompromos.loader.fastnetworking.reactive.LoaderOnSubscribe
import com.dradario.custompromos.promos.activities.BaseHtmlInAppPromoActivity
import com.dradario.custompromos.promos.activities.HtmlInAppPromoActivity
import com.dradario.custompromos.promos.config.HtmlInAppPromoConfig
import com.dradario.custompromos.utils.UserOptionsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request

internal class HtmlInAppPromo(promoConfig: HtmlInAppPromoConfig) : BasePromo<HtmlInAppPromoConfig>(promoConfig) {
    init {
        val inActualState = with(config) { hasBannerCache }

        if (!inActualState) loadAndSaveBanner()
    }

    override fun handleShow(activity: Activity, impressionCount: Int) {
        val intent = Intent(activity, HtmlInAppPromoActivity::class.java)
                .putExtra(BaseHtmlInAppPromoActivity.KEY_BANNER_NAME, config.bannerName)
        activity.startActivityForResult(intent, SHOW_HTML_CODE)
    }

    private fun loadAndSaveBanner() {
        val bannerUrl = config.bannerUrl

        Log.d(TAG, "Start loading html banner from $bannerUrl.")

        // Fetches with a fresh OkHttpClient off the main thread and handles the result on it; only
        // the first emission counts, a null body is ignored and errors are only logged.
        LoaderOnSubscribe
                .deferObservable(
                        Request.Builder().url(bannerUrl).get().build(),
                        OkHttpClient()
                )
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> result.body?.let { updateBannerCache(it) } },
                        { error -> Log.w(TAG, "Html banner not loaded from $bannerUrl.", error) })
    }

    private fun updateBannerCache(it: String) = config.contextWeak.get()
                ?.also { context ->
                    removePreviousBanner(context)
                    // Cleaning runs first so that when the old and new names match, the fresh
                    // banner is not deleted right after being stored.
                    saveNewBanner(context, it)
                }

    private fun removePreviousBanner(context: Context) = UserOptionsUtil.getHtmlBannerName(context)
            ?.let { config.cache.clean(it) }

    private fun saveNewBanner(context: Context, it: String) {
        config.also { config ->
            config.cache.put(config.bannerName, it)
            UserOptionsUtil.saveHtmlBannerName(context, config.bannerName)
        }
    }

    companion object {
        val TAG: String = HtmlInAppPromo::class.java.simpleName ?: ""
        private const val SHOW_HTML_CODE = 90
    }
}
