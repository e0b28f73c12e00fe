package com.dradario.promo.interceptors

import com.dradario.custompromos.promos.PromoActionInterceptor

abstract class ActionFilteredInterceptor: PromoActionInterceptor() {
    abstract val actionNames: List<String>

    /**
     * Exact, case-sensitive match; actionNames is read again on every check.
     */
    fun handlesAction(actionName: String): Boolean {
        return actionNames.contains(actionName)
    }
}
