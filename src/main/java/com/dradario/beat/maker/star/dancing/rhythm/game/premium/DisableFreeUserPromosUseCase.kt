/*
 * Points promo config at one blocking interceptor for the interstitial and in-app promo types,
 * then removes the subscription promo action from the composite interceptor.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import com.dradario.beat.maker.star.dancing.rhythm.game.promo.BlockingPromoInterceptor
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.custompromos.promos.PromoActionInterceptor
import com.dradario.promo.interceptors.CompositeInterceptor

class DisableFreeUserPromosUseCase(
    private val configHelper: ConfigHelper,
    private val compositePromoInterceptor: CompositeInterceptor
) {

    /**
     * The Unit parameter is ignored; each call builds and installs a fresh interceptor.
     */
    fun disableFreePromos(param: Unit) {
        // A single instance is shared by all five promo types set below.
        val interceptor: PromoActionInterceptor = BlockingPromoInterceptor()
        with(configHelper) {
            setAdapter(PromoConstants.PromoType.Interstitial, interceptor)
            setAdapter(PromoConstants.PromoType.INTERSTITIAL_STATIC, interceptor)
            setAdapter(PromoConstants.PromoType.INTERSTITIAL_VIDEO, interceptor)
            setAdapter(PromoConstants.PromoType.InAppPromo, interceptor)
            setAdapter(PromoConstants.PromoType.HtmlInAppPromo, interceptor)
        }
        // The action is removed by its string key, so the key must match the one it was registered
        // under.
        compositePromoInterceptor.removeAction("subscription_promo")
    }
}
