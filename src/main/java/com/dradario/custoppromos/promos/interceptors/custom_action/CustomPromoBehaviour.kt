/*
 * Contract for a custom promo action: a name, and a call that shows the promo and reports a
 * Boolean result through a callback.
 */
package com.dradario.custoppromos.promos.interceptors.custom_action

import com.dradario.custompromos.promos.config.CustomActionConfig

interface CustomPromoBehaviour {

    fun getActionName(): String

    fun showPromo(config: CustomActionConfig, callback: (Boolean) -> Unit): Boolean

}
