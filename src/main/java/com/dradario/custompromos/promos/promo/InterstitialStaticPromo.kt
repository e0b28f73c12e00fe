/*
 * Static interstitial promo that keeps the base log-only show, logging under its class name.
 */
package com.dradario.custompromos.promos.promo

import com.dradario.custompromos.promos.config.BasePromoConfig

internal class InterstitialStaticPromo(promoConfig: BasePromoConfig): BaseInterstitialPromo(promoConfig) {

    override val tag: String = InterstitialStaticPromo::class.java.simpleName
}
