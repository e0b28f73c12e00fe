/*
 * Collects analysts in insertion order and wraps them in a CompositeAnalyst, which also appends
 * its own LoggingAnalyst.
 */
package com.dradario.analytics

class AnalystChainBuilder {

    private val analysts = mutableListOf<Analyst>()

    fun addAnalyst(analyst: Analyst): AnalystChainBuilder {
        analysts.add(analyst)
        return this
    }

    fun build(): Analyst = CompositeAnalyst(analysts)
}
