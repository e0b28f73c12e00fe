/*
 * Kodein module that supplies PausePM to the pause dialog's container.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

private val module = Kodein.Module("PauseModule") {
    // A provider binding creates a new PausePM on each retrieval. Its PauseStateHolder comes from
    // the parent container.
    bind<PausePM>() with provider {
        PausePM(instance())
    }
}

fun getModule(): Kodein.Module = module
