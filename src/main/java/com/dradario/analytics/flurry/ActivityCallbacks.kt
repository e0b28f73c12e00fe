/*
 * Turns activity lifecycle callbacks into two lambdas: each started activity is passed to onStart
 * and each stopped one to onStop, while create, resume, pause, save-state and destroy events do
 * nothing. FlurryAnalytics registers it on the application to open and close sessions.
 */
package com.dradario.analytics.flurry

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ActivityCallbacks(
    private val onStart: (Activity) -> Unit,
    private val onStop: (Activity) -> Unit
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        onStart.invoke(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        onStop.invoke(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }
}
