@file:JvmName("TimeModule")

package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.time

import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.BeatsProvider
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

val module = Kodein.Module("TimeModule") {

    // Singleton: every BeatsProvider user shares one BeatTicker and its one thread.
    bind<BeatsProvider>() with singleton { BeatTicker() }
}
