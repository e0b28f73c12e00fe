/*
 * Holds a ConfigHelper as a read-only property and does nothing else.
 */
package com.dradario.promo.interceptors

import com.dradario.custompromos.helper.ConfigHelper

class PromoConfigHolder constructor(
        val configHelper: ConfigHelper
)
