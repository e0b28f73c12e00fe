/*
 * Screens that extend this class go fullscreen in onCreate and can hold one result listener; each
 * set call replaces the previous listener, and null removes it.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.base

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import com.dradario.custompromos.compat.ActivityResultHandler

/**
 * Base of the app's screens: an AppCompat activity shown without the status bar. It hands its
 * activity results to the promo library's listener (graphics and in-app promo clicks and closes).
 */
abstract class BaseFullscreenActivity : AppCompatActivity(), ActivityResultHandler {

    private var onActivityResultListener: ActivityResultHandler.OnActivityResultListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is set right after super.onCreate, before a subclass inflates its content.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun setOnActivityResultListener(listener: ActivityResultHandler.OnActivityResultListener?) {
        onActivityResultListener = listener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first, then the listener; with no listener set, only super handles the
        // result.
        onActivityResultListener?.onActivityResult(requestCode, resultCode, data)
    }
}
