/*
 * Shows a full-screen HTML promo in a WebView and routes the page's button clicks back to the
 * activity. On create it hides the system bars, builds the WebView and loads the banner
 * asynchronously. It uses HTML cached under the banner name, falls back to the subclass's
 * defaultUrl, and finishes when neither is available. After each page finishes loading, JavaScript
 * hands the page a language code and the product price. The page calls back through an object
 * exposed as Android, where "close" finishes the activity and "buy" is passed on to the subclass.
 */
package com.dradario.custompromos.promos.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dradario.custompromos.utils.ActivityUtils
import com.dradario.custompromos.utils.UserOptionsUtil
import com.dradario.custompromos.utils.isChineseTraditionLocale
import io.reactivex.disposables.Disposable
import java.util.Locale

abstract class BaseHtmlInAppPromoActivity : PromoActivity() {

    companion object {
        const val KEY_BANNER_NAME = "KEY_BANNER_NAME"
        private const val CLICK_HANDLER_NAME = "Android"
        private const val CLICK_SOURCE_CLOSE = "close"
        private const val CLICK_SOURCE_START_TRIAL = "buy"
        private const val TRADITIONAL_CHINESE_LANGUAGE_FOR_BANNER = "zh_Hant"
    }

    protected lateinit var webView: WebView

    /**
     * Kept so that onDestroy can dispose it and the banner callback does not reach the WebView
     * after the activity is destroyed.
     */
    private var subscription: Disposable? = null

    protected open val defaultUrl: String? = null

    /**
     * Traditional Chinese locales map to zh_Hant. Any other locale gives only its language code,
     * for example "fr" for fr_CA.
     */
    private val bannerLanguage: String get() = if (isChineseTraditionLocale()) {
            TRADITIONAL_CHINESE_LANGUAGE_FOR_BANNER
        } else {
            Locale.getDefault().language
        }

    protected abstract var productPrice: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityUtils.hideStatusBar(this)
        ActivityUtils.hideNavigation(this)

        webView = setupWebView()
        setContentView(webView)

        loadBanner()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            ActivityUtils.hideNavigation(this)
        }
    }

    /**
     * Back first steps through the WebView history. Any other key, or Back with no history left,
     * finishes with result 0 and then passes the event on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }

        finishWithResult(0)

        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        subscription?.dispose()
        super.onDestroy()
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView(): WebView =
        WebView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Returning true consumes the long press, so the WebView's own long-press handling
            // does not run.
            setOnLongClickListener { true }
            isHapticFeedbackEnabled = false
            settings.javaScriptEnabled = true
            addJavascriptInterface(WebAppInterface(), CLICK_HANDLER_NAME)
            webViewClient = object : WebViewClient() {
                // This runs after every page load, including the defaultUrl fallback and any later
                // navigation, so the page always receives the language and the price.
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)

                    injectJavascriptLocale(view)
                    injectJavascriptPrice(view)
                }
            }
        }

    private fun injectJavascriptLocale(view: WebView) {
        val script = "window._banner.setLocalization('$bannerLanguage')"
        // evaluateJavascript exists from KitKat on, and older versions run the script through a
        // javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(script, null)
        } else {
            view.loadUrl("javascript:$script")
        }
    }

    protected fun injectJavascriptPrice(view: WebView) {
        val script = "window._banner.setParams({price:'$productPrice'})"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(script, null)
        } else {
            view.loadUrl("javascript:$script")
        }
    }

    private fun loadBanner() {
        subscription = getDependencies()
            .subscribe({ dependencies ->
                val bannerName = obtainBannerName()

                if (bannerName != null) {
                    // A missing cache entry falls through to defaultUrl, the same as a missing
                    // banner name does.
                    val content = dependencies.upper.cache.get(bannerName, String::class.java)

                    if (content != null) {
                        val utf8 = Charsets.UTF_8.name()
                        // Declaring the charset lets non-ASCII banner text decode correctly; the
                        // HTML goes in base64, so a '#' or '%' in it is not read as URL syntax.
                        webView.loadData(Base64.encodeToString(content.toByteArray(Charsets.UTF_8), Base64.NO_PADDING),
                                "text/html; charset=$utf8", "base64")
                    } else {
                        loadFromDefaultUrlOrFinish()
                    }
                } else {
                    loadFromDefaultUrlOrFinish()
                }
            })
    }

    private fun obtainBannerName(): String? {
        val intent = intent
        val bundle = intent.extras
        // A banner name passed in the intent extras takes precedence over the stored user option.
        return bundle?.getString(KEY_BANNER_NAME) ?: UserOptionsUtil.getHtmlBannerName(this)
    }

    private fun loadFromDefaultUrlOrFinish() {
        val url = defaultUrl

        if (url != null) {
            webView.loadUrl(url)
        } else {
            finishWithResult(0)
        }
    }

    abstract fun onStartTrialClick()

    inner class WebAppInterface {
        @JavascriptInterface
        fun clickHandler(source: String) {
            when (source) {
                CLICK_SOURCE_CLOSE -> finishWithResult(0)
                CLICK_SOURCE_START_TRIAL -> onStartTrialClick()
            }
        }
    }
}
