/*
 * Wraps a card view with its application context and resources, which are read once at
 * construction, while subclasses supply the RequestManager used for image loads.
 */
package com.dradario.moreapps.android.cards

import android.content.Context
import android.content.res.Resources
import android.view.View
import com.bumptech.glide.RequestManager

internal abstract class CardHolder internal constructor(val view: View) {
    abstract val requestManager: RequestManager
    val context: Context = view.context.applicationContext
    val resources: Resources = view.resources
}
