/*
 * Forwards events, with or without string parameters, to the Flurry agent. Construction builds the
 * agent with the given id and registers ActivityCallbacks, so each activity start opens a Flurry
 * session and each stop ends it; setEnabled has no effect.
 */
package com.dradario.analytics.flurry

import android.app.Application
import com.flurry.android.FlurryAgent
import com.dradario.analytics.Analyst

class FlurryAnalytics(app: Application, id: String) : Analyst {

    init {
        FlurryAgent.Builder().build(app, id)
        app.registerActivityLifecycleCallbacks(ActivityCallbacks(
            onStart = { FlurryAgent.onStartSession(it)},
            onStop = { FlurryAgent.onEndSession(it) }
        ))
    }

    override fun setEnabled(enabled: Boolean) {
        //do nothing
    }

    override fun logEvent(event: String) {
        FlurryAgent.logEvent(event)
    }

    override fun logEventWithParams(event: String, params: Map<String, String>) {
        FlurryAgent.logEvent(event, params)
    }
}
