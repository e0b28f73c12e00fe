package com.dradario.beat.maker.star.dancing.rhythm.game.analytics

import com.dradario.analytics.Analyst
import com.dradario.custompromos.logger.Analytics

/**
 * The promo library's events (promo_impression, promo_click, ...) sent through the app's Analyst.
 * The Analyst is asked for on each event: it is built from ConfigHelper, which is built with this.
 */
class PromoLibraryAnalytics(private val analyst: () -> Analyst) : Analytics {

    override fun send(tag: String, parameters: Map<String, String>) = analyst().logEventWithParams(tag, parameters)

    override fun send(tag: String) = analyst().logEvent(tag)
}
