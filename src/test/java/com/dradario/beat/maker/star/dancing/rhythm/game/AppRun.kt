/*
 * Drives a Robolectric activity stack the way the system would for this app. launch builds
 * SplashActivity from a launcher intent. Each step idles the main looper and turns every intent
 * the app started into a new activity on top, pausing and stopping the one below. It then pops
 * finished activities and restarts the one beneath. The stack is the shared state, and launch must
 * come before activity, recreate, runUntil or settle, since each of them reads its last entry.
 * Intents that resolve outside the app's package, or that opens refuses, go to otherIntents and
 * start nothing.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.dradario.beat.maker.star.dancing.rhythm.game.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The app run as its host runs it: SplashActivity from the launcher's intent, then each activity
 * the app starts (while [opens] lets it) on top of the last, back to the one below when it
 * finishes. Intents no activity of the app answers are kept in [otherIntents].
 */
class AppRun(private val opens: (Intent) -> Boolean = { true }) {

    // Controllers in start order; the last one is the foreground activity. After launch the list
    // is never empty, because finished activities are popped only while more than one remains.
    private val stack = mutableListOf<ActivityController<out Activity>>()
    val otherIntents = mutableListOf<Intent>()

    val activity: Activity get() = stack.last().get()

    fun launch(): AppRun {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(ComponentName(app, SplashActivity::class.java))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        stack += Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        return this
    }

    fun recreate() {
        // The controller that recreate returns takes the top slot, so activity reads the recreated
        // instance.
        stack[stack.size - 1] = stack.last().recreate()
    }

    /** Runs the main looper (and the app's activity starts) until [condition], at most [timeoutMs]. */
    fun runUntil(timeoutMs: Long = 20000, condition: () -> Boolean): Boolean {
        // The deadline is wall-clock time. The condition is checked after each step, so even a
        // condition that is already true costs one step, and false comes back once timeoutMs
        // passes without it. Callers use runUntil(500) { false } just to let the app run for half
        // a second.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            step()
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Runs until no activity has come or gone for [quietMs], at most [timeoutMs]. */
    fun settle(quietMs: Long = 2000, timeoutMs: Long = 30000) {
        // Compares the top activity by identity, and each change restarts the quiet timer. With
        // quietMs 2000, an activity replaced after 1.5 s restarts the count, so settle returns
        // about 2 s after the last change. The result of runUntil is ignored, so a timeout also
        // returns silently.
        var shown = activity
        var since = System.currentTimeMillis()
        runUntil(timeoutMs) {
            if (activity !== shown) {
                shown = activity
                since = System.currentTimeMillis()
            }
            System.currentTimeMillis() - since >= quietMs
        }
    }

    private fun step() {
        // Idling first runs posted work, which is where activities call startActivity, so their
        // intents are queued before they are read below.
        shadowOf(Looper.getMainLooper()).idle()
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            // The shadow application hands out each started intent once and removes it, so the
            // loop drains all of them. Each one is resolved through the package manager to find
            // its target activity.
            val intent = shadowOf(app).nextStartedActivity ?: break
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            // No match, another package, or refused by opens: the intent is kept for the tests and
            // no activity is built.
            if (info == null || info.packageName != app.packageName || !opens(intent)) {
                otherIntents += intent
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<Activity>
            // The current top is stopped before the new activity is set up above it, as for an
            // activity covered by another.
            stack.last().pause().stop()
            stack += Robolectric.buildActivity(type, intent).setup()
        }
        // Pops finished activities but never the root, then brings the one beneath back through
        // restart and resume. A finishing root stays as the only entry.
        while (stack.size > 1 && stack.last().get().isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.last().restart().resume()
        }
        // The second idle runs the work posted by the lifecycle calls above.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
