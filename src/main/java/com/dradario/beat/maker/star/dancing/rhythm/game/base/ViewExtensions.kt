/*
 * Shows or hides a view; hiding uses GONE, so the view also gives up its layout space.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.base

import android.view.View

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
