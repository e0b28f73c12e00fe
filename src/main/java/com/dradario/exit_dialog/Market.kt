/*
 * Two stores, each with a developer page and a link format whose %1$s takes the package and %2$s
 * the referrer suffix.
 */
package com.dradario.exit_dialog

enum class Market (val developerUrl: String, val appUrlScheme: String) {
    GOOGLE_PLAY("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID",
            "https://play.google.com/store/apps/details?id=%1\$s&referrer=utm_source%2\$s_exit_popup"),

    AMAZON("https://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=ExampleStudio&node=2350149011",
            "amzn://apps/android?p=%1\$s&referrer=utm_source%2\$s_exit_popup")
}
