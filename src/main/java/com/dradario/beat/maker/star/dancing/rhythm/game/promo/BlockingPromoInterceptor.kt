/*
 * Promo interceptor that applies no conditions at all.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.promo

import com.dradario.custompromos.promos.PromoActionInterceptor

/**
 * Intercepts every promo event.
 */
class BlockingPromoInterceptor : PromoActionInterceptor() {
    /**
     * Returns true for any event type and never looks at the flow controller.
     */
    override fun interceptEvent(eventType: String, flowController: FlowController) = true
}
