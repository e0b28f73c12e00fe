package com.dradario.inapplibrary.util

import android.text.TextUtils

/**
 * Returns the number of days of a free trial period given in ISO-8601 period format,
 * or 0 if the text is empty or cannot be parsed.
 */
fun parseTrialDays(trialPeriod: String): Long {
    if (!TextUtils.isEmpty(trialPeriod)) {
        try {
            val period = Period.parse(trialPeriod)
            // Only the days field counts, with weeks already folded in: "P1W" gives 7, while "P1M"
            // gives 0.
            return period.days.toLong()
        } catch (rte: RuntimeException) {
            rte.printStackTrace()
        }

    }
    return 0
}
