/*
 * Base analyst that sends both logging calls through one dispatch step, where subclasses supply
 * the actual tracking. The enabled flag only controls a console echo after dispatch. It does not
 * decide whether an event is tracked.
 */
package com.dradario.analytics

abstract class AbstractAnalyst : Analyst {

    private var enabled: Boolean = false

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    final override fun logEvent(event: String) {
        logEventWithParams(event, emptyMap())
    }

    final override fun logEventWithParams(event: String, params: Map<String, String>) {
        dispatch(event, params)
    }

    private fun dispatch(event: String, params: Map<String, String>)  {

        // The purchase_completed event goes to trackPurchase; every other name, including unknown
        // ones, goes to trackEvent.
        when (event) {
            "purchase_completed" -> trackPurchase(event, params)
            else -> trackEvent(event, params)
        }

        if (enabled) {
            println("log event: with name $event, and params $params")
        }
    }

    abstract fun trackPurchase(event: String, params: Map<String, String>)
    abstract fun trackEvent(event: String, params: Map<String, String>)
}
