/*
 * Starts ContentServer, launches the app through AppRun, waits for it to leave the splash and
 * settle, then prints the activity shown and renders its window into target/screen.png. The native
 * graphics mode lets Canvas draw real pixels into the bitmap. The server is stopped in finally, so
 * its port is freed even when the run fails or times out.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.preference.PreferenceManager
import com.dradario.beat.maker.star.dancing.rhythm.game.data.onboarding.SharedPrefsOnboardingStorage
import com.dradario.beat.maker.star.dancing.rhythm.game.splash.SplashActivity
import com.dradario.stubs.server.ContentServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI

/**
 * The README's start command, not a test (the normal test run leaves it out):
 * `mvn -B test -Dserver.url=http://127.0.0.1:18080 -Dtest=StartApp`. Starts the stand-in server on
 * the setting's port, launches the app as a launcher does, prints the activity it settles on and
 * saves its screen to target/screen.png. With -Dreturning it starts as a returning user, whose
 * onboarding paywall was shown on an earlier start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = ContentServer().start(URI(BuildConfig.SERVER_URL).port)
        try {
            // Only whether the returning property is present is checked, not its value.
            if (System.getProperty("returning") != null) {
                SharedPrefsOnboardingStorage(PreferenceManager.getDefaultSharedPreferences(
                        org.robolectric.RuntimeEnvironment.getApplication())).setOnboardingShown()
            }
            val run = AppRun().launch()
            // the splash waits for the config, packs and ads, longer than settle's quiet time on a slow host
            run.runUntil(60000) { run.activity !is SplashActivity }
            run.settle()
            val activity = run.activity
            println("Shown: ${activity.javaClass.name}")
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
            // height is zero.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screen.png")
            // PNG is lossless, so the quality argument of 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: ${file.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
