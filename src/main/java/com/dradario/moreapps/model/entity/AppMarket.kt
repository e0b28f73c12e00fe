/*
 * Enum of supported stores. With a single constant, every card link uses the same prefix.
 */
package com.dradario.moreapps.model.entity

/**
 * The store an app card links to; its package name is appended to storeUrlPrefix.
 */
enum class AppMarket(val storeUrlPrefix: String) {
    GOOGLE_PLAY("https://play.google.com/store/apps/details?id=")
}
