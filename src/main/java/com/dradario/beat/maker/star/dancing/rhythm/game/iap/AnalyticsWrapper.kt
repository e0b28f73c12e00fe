/*
 * Holds an Analyst instance in a read-only property and adds no behaviour of its own.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import com.dradario.analytics.Analyst

class AnalyticsWrapper(
		val analyst: Analyst
)
