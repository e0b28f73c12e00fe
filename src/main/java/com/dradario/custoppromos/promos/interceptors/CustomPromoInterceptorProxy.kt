/*
 * Passes promo impressions to registered behaviours. On "promo_impression" the flow's promo
 * details are cast to CustomActionConfig, and every behaviour whose action name matches is asked
 * to show the promo; its boolean reply makes the controller show or cancel, and the completion it
 * receives clicks on true or cancels on false.
 */
package com.dradario.custoppromos.promos.interceptors

import com.dradario.custompromos.promos.PromoActionInterceptor
import com.dradario.custompromos.promos.config.CustomActionConfig
import com.dradario.custoppromos.promos.interceptors.custom_action.CustomPromoBehaviour

open class CustomPromoInterceptorProxy: PromoActionInterceptor() {
    private val behaviours: MutableList<CustomPromoBehaviour> by lazy { mutableListOf<CustomPromoBehaviour>() }

    override fun interceptEvent(eventType: String, flowController: FlowController): Boolean {
        when (eventType) {
            "promo_impression" -> flowController.promoDetails.also { showPromo(flowController, it as CustomActionConfig) }
        }
        return false
    }

    fun addBehaviour(behaviour: CustomPromoBehaviour) {
        behaviours.add(behaviour)
    }

    private fun showPromo(controller: FlowController, config: CustomActionConfig) {
        behaviours.forEach {
            if (validateAction(it, config.actionName))
                it.showPromo(config, createCompletion(controller)).also { canShow ->
                    if (canShow) controller.show() else controller.cancel()
                }
        }
    }

    /**
     * Case-insensitive substring test: behaviour "rate" matches action "Open_Rate_Dialog", and
     * several behaviours can match one action.
     */
    private fun validateAction(behaviour: CustomPromoBehaviour, actionName: String) = actionName.lowercase().contains(behaviour.getActionName().lowercase())

    private fun createCompletion(controller: FlowController) = { isDone: Boolean ->
        if (isDone) controller.click() else controller.cancel()
    }
}
