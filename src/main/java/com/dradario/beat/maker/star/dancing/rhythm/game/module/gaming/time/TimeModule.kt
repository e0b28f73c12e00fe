@file:JvmName("TimeModule")

package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.time

import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.SampleTrigger
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

val module = Kodein.Module("TimeModule") {

    // Singleton: every SampleTrigger user shares one BeatTicker and its one thread.
    bind<SampleTrigger>() with singleton { BeatTicker() }
}
