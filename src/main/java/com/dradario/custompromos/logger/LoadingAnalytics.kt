/*
 * Sends PromoAnalytics events for the start and completion of config download and config parsing.
 * Each completion event carries a success flag and an optional failure reason, and a completed
 * parse can also carry the lowercased name of the response source.
 */
package com.dradario.custompromos.logger

import com.dradario.custompromos.ConfigResponse

fun sendStartLoadingConfig() {
    PromoAnalytics.getInstance().send("config_download_started")
}

@JvmOverloads
fun sendEndLoadingConfig(failureReason: String? = null) {
    PromoAnalytics.getInstance().send("config_download_completed", obtainSuccessParam(failureReason))
}

fun sendStartParsingConfig() {
    PromoAnalytics.getInstance().send("config_parsing_started")
}

fun sendEndParsingConfig(
    source: ConfigResponse.Source?,
    failureReason: String?
) {
    val params = obtainSuccessParam(failureReason)
    source?.let {
        params["source"] = it.name.lowercase(java.util.Locale.getDefault())
    }
    PromoAnalytics.getInstance().send("config_parsing_completed", params)
}

/**
 * A null reason gives {success=true}, and a reason "timeout" gives {success=false,
 * failure_reason=timeout}. The map is mutable so that callers can add keys such as source.
 */
private fun obtainSuccessParam(failureReason: String?): MutableMap<String, String> {
    val success = failureReason == null

    return mutableMapOf("success" to success.toString()).apply {
        failureReason?.let {
            put("failure_reason", it)
        }
    }
}
