/*
 * Implements the AppsFlyer conversion listener by writing each attribution or install callback to
 * the debug log under one fixed tag, with no other effect. Conversion payloads and error messages
 * may be null and are printed as they are.
 */
package com.dradario.analytics

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener

class AppsFlyerConversionLogger : AppsFlyerConversionListener {

    private companion object {
        const val LOG_TAG = "AppsFlyer_4.8.18"
    }

    override fun onAppOpenAttribution(conversionData: Map<String, String>?) {
        Log.d(LOG_TAG, "onAppOpenAttribution, conversionData: $conversionData")
    }

    override fun onAttributionFailure(errorMessage: String?) {
        Log.d(LOG_TAG, "onAttributionFailure, errorMessage: $errorMessage")
    }

    override fun onInstallConversionDataLoaded(conversionData: Map<String, String>?) {
        Log.d(LOG_TAG, "onInstallConversionDataLoaded, conversionData: $conversionData")
    }

    override fun onInstallConversionFailure(errorMessage: String?) {
        Log.d(LOG_TAG, "onInstallConversionFailure, errorMessage: $errorMessage")
    }
}
