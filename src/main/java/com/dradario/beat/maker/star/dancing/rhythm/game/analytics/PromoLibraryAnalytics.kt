/*
 * Adapts the promo library's Analytics interface to the app's Analyst: both send overloads forward
 * the tag and parameters unchanged.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.analytics

import com.dradario.analytics.Analyst
import com.dradario.custompromos.logger.Analytics
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * The promo library's events (promo_impression, promo_click, ...) sent through the app's Analyst.
 * The Analyst is taken from the app's Kodein on the first event: it is built from ConfigHelper,
 * which is built with this.
 */
class PromoLibraryAnalytics(kodein: Kodein) : Analytics {

    /**
     * Kodein's delegate resolves on first read, so building this object never touches the
     * container.
     */
    private val analyst: Analyst by kodein.instance()

    override fun send(tag: String, parameters: Map<String, String>) = analyst.logEventWithParams(tag, parameters)

    override fun send(tag: String) = analyst.logEvent(tag)
}
