/*
 * Contract shared by every analytics sink: plain events, events with string parameters, and an
 * enable switch.
 */
package com.dradario.analytics

interface Analyst {

    fun logEvent(event: String)
    fun logEventWithParams(event: String, params: Map<String, String>)
    fun setEnabled(enabled: Boolean)
}
