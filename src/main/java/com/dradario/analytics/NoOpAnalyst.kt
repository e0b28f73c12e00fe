/*
 * Ignores every call; subclasses may override the logging methods but not setEnabled.
 */
package com.dradario.analytics

open class NoOpAnalyst : Analyst {
    override fun logEvent(event: String) {}
    override fun logEventWithParams(event: String, params: Map<String, String>) {}
    final override fun setEnabled(enabled: Boolean) {}
}
