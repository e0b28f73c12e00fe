package com.dradario.promo.interceptors

import com.dradario.custompromos.promos.PromoActionInterceptor

abstract class ActionFilteredInterceptor: PromoActionInterceptor() {
    abstract fun getActionNames(): List<String>

    /**
     * Exact, case-sensitive match; getActionNames is called again on every check.
     */
    fun handlesAction(actionName: String): Boolean {
        return getActionNames().contains(actionName)
    }
}
