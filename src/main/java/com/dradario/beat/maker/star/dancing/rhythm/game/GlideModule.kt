/*
 * Glide app module whose only option step is a call to the builder's a method.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.module.AppGlideModule

class GlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.a()
    }
}
