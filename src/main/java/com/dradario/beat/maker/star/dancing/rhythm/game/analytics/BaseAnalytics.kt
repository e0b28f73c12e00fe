/*
 * Base class holding an Analyst for subclasses to log through.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.analytics

import com.dradario.analytics.Analyst

abstract class BaseAnalytics(protected val analyst: Analyst)
