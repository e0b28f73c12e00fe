/*
 * Puts images into ImageViews, either from a path on the image server through Glide or from a
 * drawable resource id. Both methods are static for Java callers.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.images

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dradario.beat.maker.star.dancing.rhythm.game.BuildConfig

object ImageLoader {

    // A build with SERVER_URL loads the images from that server.
    private val BASE_URL = if (BuildConfig.SERVER_URL.isNotEmpty()) BuildConfig.SERVER_URL else "https://assets.example"

    /**
     * A path needs its own leading slash unless the base ends in one: "/covers/a.png" lands after
     * the host, while "covers/a.png" runs straight into it.
     */
    @JvmStatic
    fun loadUrl(view: ImageView, url: String) {
        // The url is joined to BASE_URL with no separator added.
        Glide.with(view.context)
                .load("$BASE_URL$url")
                .into(view)
    }

    @JvmStatic
    fun setImage(view: ImageView, resId: Int) {
        // Zero is never a valid resource id, so it clears the image instead.
        if (resId == 0) {
            view.setImageBitmap(null)
        } else {
            view.setImageResource(resId)
        }
    }
}
