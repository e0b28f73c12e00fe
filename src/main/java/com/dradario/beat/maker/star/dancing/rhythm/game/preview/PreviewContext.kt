/*
 * Wraps an Android Context so that preview classes can request it.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview

import android.content.Context

class PreviewContext(val context: Context)
