/*
 * Fans each call out to the children in list order, then to a LoggingAnalyst appended last.
 */
package com.dradario.analytics

class CompositeAnalyst(children: List<Analyst>) : Analyst {

    /**
     * Copied into a new list, so later changes to the list passed in do not affect this instance.
     */
    private val analysts = children.toMutableList().apply {
        add(LoggingAnalyst())
    }

    override fun logEvent(event: String) {
        analysts.forEach { it.logEvent(event) }
    }

    override fun logEventWithParams(event: String, params: Map<String, String>) {
        analysts.forEach { it.logEventWithParams(event, params) }
    }

    override fun setEnabled(enabled: Boolean) {
        analysts.forEach { it.setEnabled(enabled) }
    }
}
