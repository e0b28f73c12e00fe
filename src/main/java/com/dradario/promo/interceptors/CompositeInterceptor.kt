/*
 * Sends each promo event to the single child interceptor that claims the event's action name. The
 * constructor copies the list and calls validateActions, which throws IllegalArgumentException if
 * any name is claimed twice. When no child matches, the event is reported as handled (true).
 */
package com.dradario.promo.interceptors

import android.util.Log
import com.dradario.custompromos.promos.PromoActionInterceptor
import com.dradario.custompromos.promos.config.CustomActionConfig

class CompositeInterceptor(interceptors: List<ActionFilteredInterceptor>): PromoActionInterceptor() {
    val interceptors: MutableList<ActionFilteredInterceptor> = interceptors.toMutableList()

    init {
        validateActions()
    }

    override fun interceptEvent(event: String, flowController: FlowController): Boolean {
        // If promoDetails is not a CustomActionConfig or has no action name, "" is looked up,
        // which matches only a child that lists "".
        return interceptors.find { it.handlesAction((flowController.promoDetails as? CustomActionConfig)?.actionName ?: "") }?.interceptEvent(event, flowController)
                ?: true
    }

    /**
     * Drops every interceptor that handles the action.
     */
    fun removeAction(actionName: String) {
        // interceptors is public and mutable; children added later are checked only if
        // validateActions is called again.
        interceptors.removeAll { it.handlesAction(actionName) }
    }

    /**
     * For example, children with [a, b] and [b, c] give one repeat of b: a warning is logged for
     * it and the method then throws.
     */
    fun validateActions() {
        val actionNames = mutableSetOf<String>()
        val allActionNames = interceptors.flatMap(ActionFilteredInterceptor::actionNames)
        val duplicates = allActionNames.count { if (actionNames.contains(it)) {
            Log.w("CompositeInterceptor", "Current composite promo interceptor already has an interceptor for this action: $it")
            true
        } else {
            actionNames.add(it)
            false
        }} > 0

        if (duplicates) throw IllegalArgumentException("Interceptors which can handle the same actions were found")
    }
}
