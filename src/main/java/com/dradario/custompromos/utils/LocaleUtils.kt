/*
 * Tells whether the default locale is Chinese with region Taiwan or Hong Kong, treating those as
 * Traditional Chinese.
 */
package com.dradario.custompromos.utils

import java.util.Locale

private const val HONG_KONG_REGION = "HK"
private const val TAIWAN_REGION = "TW"

internal fun isChineseTraditionLocale(): Boolean {
    val locale = Locale.getDefault()
    val language = locale.language
    val country = locale.country
    return language == Locale.CHINESE.language && (country == TAIWAN_REGION || country == HONG_KONG_REGION)
}
