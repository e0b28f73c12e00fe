/*
 * Reads primary_url and alternative_url from the promo config once, when the object is
 * constructed.
 */
package com.dradario.promo.interceptors

import com.dradario.custompromos.promos.config.BasePromoConfig

class PromoUrls(promoConfig: BasePromoConfig) {
    val primaryUrl = promoConfig.getString("primary_url")
    val alternativeUrl = promoConfig.getString("alternative_url")
}
