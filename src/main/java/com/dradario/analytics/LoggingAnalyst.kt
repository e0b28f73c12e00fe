/*
 * Console sink that prints each event, plus its parameters when given, but only after
 * setEnabled(true); it starts disabled.
 */
package com.dradario.analytics

internal class LoggingAnalyst : Analyst {

    private var enabled: Boolean = false

    override fun logEvent(event: String) {
        printLog(event, null)
    }

    override fun logEventWithParams(event: String, params: Map<String, String>) {
        printLog(event, params)
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    private fun printLog(eventName: String, params: Map<String, String>?) {

        if (!enabled) return

        var message = "Analyst event = [$eventName]"

        // logEvent passes null, so plain events print without a params section, while an empty map
        // still prints one.
        params?.let {
            message += ", params = [$params]"
        }

        println(message)
    }
}
