/*
 * Shows a centred indeterminate spinner, the placeholder MoreAppsFragment puts in its container
 * while the feature config loads.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.moreapps

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

class ProgressFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ProgressBar(inflater.context).apply {
                // FrameLayout params with CENTER gravity centre the bar because MoreAppsFragment's
                // container is a FrameLayout.
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                )
            }
}
