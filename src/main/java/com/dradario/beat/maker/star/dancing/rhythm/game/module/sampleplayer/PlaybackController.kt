/*
 * Starts the Pd audio engine, sets volumes and tempo, then loads the pack. Readiness is exposed as
 * playState, a replayed stream that emits true once loading succeeds. Sample ids pushed into the
 * relay are handed to the SamplePlayer on the playing scheduler. The engine must be started before
 * the pack loads, because the loader's final step messages Pd.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.sampleplayer

import com.jakewharton.rxrelay2.PublishRelay
import android.content.Context

import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.PackProvider
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.SamplePlayer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.pd.PdPlayer

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observables.ConnectableObservable

import org.puredata.android.io.AudioParameters
import org.puredata.core.PdBase

class PlaybackController(
        private val context: Context,
        private val pack: Pack,
        private val samplePlayer: SamplePlayer,
        samplesLoader: PackProvider,
        playingScheduler: Scheduler
) {
    private val playSampleRelay = PublishRelay.create<Int>()
    /**
     * Holds the replay connection and the relay subscription.
     */
    var disposables = CompositeDisposable()
    val playState: Observable<Boolean>

    init {
        // subscribeOn runs this setup, and the load after it, on playingScheduler.
        playState = Completable.fromAction {
                AudioParameters.init(context)
                PdAudioEngine.start(AudioParameters.suggestSampleRate(), AudioParameters.suggestOutputChannels())
                PdBase.sendFloat("volumeone", 0.5f)
                PdBase.sendFloat("volumetwo", 0.5f)
                // Pd messages carry floats, so the integer BPM is converted.
                PdBase.sendFloat("setBPM", pack.bpm.toFloat())
            }
            .andThen(samplesLoader.load(pack))
            .andThen(Observable.just(true))
            .subscribeOn(playingScheduler)
            .replay(1)
        // Loading starts right away; later subscribers get the replayed result
        disposables.add((playState as ConnectableObservable<*>).connect())

        // Each id is delivered on playingScheduler, the same scheduler that ran engine setup.
        playSampleRelay
            .observeOn(playingScheduler)
            .subscribeNext { samplePlayer.playSample(it) }
            .addTo(disposables)
    }

    fun play() {
        PdPlayer.play(context)
    }

    fun release() {
        PdAudioEngine.release(context)
    }
}
