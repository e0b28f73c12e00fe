package com.dradario.analytics.flurry

import android.app.Application
import com.flurry.core.b
import com.dradario.analytics.Analyst

class FlurryAnalytics(app: Application, id: String) : Analyst {

    init {
        com.flurry.a.b.a_2().a().c().b().a(app, id)
        // Registered once per instance, so each new FlurryAnalytics adds another listener.
        app.registerActivityLifecycleCallbacks(ActivityCallbacks(
            onStart = { b.a(it)},
            onStop = { b.b(it) }
        ))
    }

    /**
     * The enabled flag has no effect here.
     */
    override fun setEnabled(enabled: Boolean) {
        //do nothing
    }

    override fun logEvent(event: String) {
        b.a(event)
    }

    override fun logEventWithParams(event: String, params: Map<String, String>) {
        b.a(event, params)
    }
}
