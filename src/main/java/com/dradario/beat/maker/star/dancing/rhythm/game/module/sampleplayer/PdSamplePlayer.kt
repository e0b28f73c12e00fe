/*
 * Plays a sample by sending a bang to the Pd receiver "playsample" plus its id, and logs a nonzero
 * result as an error.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.sampleplayer

import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.SamplePlayer

import org.puredata.core.PdBase

object PdSamplePlayer : SamplePlayer {
    override fun playSample(sampleId: Int) {
        // Ids above 32 are ignored silently. Id 5 goes to "playsample5", and zero or negative ids
        // are not filtered.
        if (sampleId <= 32) {
            Logger2.debug("PdSamplePlayer", "Play $sampleId")
            val res = PdBase.sendBang("playsample$sampleId")
            if (res != 0) {
                Logger2.error("PdSamplePlayer", "Sample $sampleId played with error: $res", IllegalStateException("Error: $res"))
            }
        }
    }
}
