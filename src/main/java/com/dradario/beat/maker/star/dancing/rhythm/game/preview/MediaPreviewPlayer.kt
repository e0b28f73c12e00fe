/*
 * Plays a remote preview by turning its URL into a cached file, downloading the file when it is
 * absent, then preparing the shared MediaPlayer on an IO thread and starting it on the main
 * thread. Each play call first stops whatever played before. The current URL is published through
 * a BehaviorSubject and cleared to an empty string on stop, while failures go out as Unit events
 * on a separate stream. Calls on the player are guarded by locking on this instance.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview

import android.media.MediaPlayer
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.PreviewPlayer
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class MediaPreviewPlayer(private val previewFileSource: PreviewFileSource) : PreviewPlayer {
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Starting with a default value means new subscribers get a value at once, even before
     * anything has played.
     */
    private val urlSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    private val urlObservable: Observable<String> = urlSubject
    private val errorSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
    private val errorObservable: Observable<Unit> = errorSubject
    /**
     * Starting already disposed lets the first stop() or reset() dispose it without a null check.
     */
    private var playbackDisposable = Disposables.disposed()

    init {
        synchronized(this) {
            mediaPlayer = MediaPlayer()
            // When a track reaches its end, the player is reset and observers see the URL cleared.
            mediaPlayer.setOnCompletionListener { stop() }

            mediaPlayer.setOnErrorListener { _, what, extra ->
                val message = "Media player playback error. What: $what, extra: $extra"
                Logger2.error(message, RuntimeException(message))
                errorSubject.onNext(Unit)
                // Returning false marks the error as not handled, so MediaPlayer then calls the
                // completion listener, which stops playback.
                false
            }
        }
    }

    override fun play(previewUrl: String) {
        // Resetting first returns the player to the idle state, because setDataSource is only
        // accepted while idle.
        stop()

        // Keeping this subscription lets a later stop() or reset() cancel a download or
        // preparation still in progress.
        playbackDisposable = Single.fromCallable(PreviewFileSource.PreviewFileCallable(previewFileSource, previewUrl))
            .flatMap(PreviewFileSource.DownloadIfMissing(previewFileSource, previewUrl))
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSuccess {
                try {
                    synchronized(this) {
                        mediaPlayer.setDataSource(it.absolutePath)
                        mediaPlayer.prepare()
                    }
                } catch (e: Exception) {
                    Logger2.error("Media player preview playback preparation error", e)
                    errorSubject.onNext(Unit)
                    stop()
                }
            }
            .observeOnMainThread()
            .subscribe({
                synchronized(this) { mediaPlayer.start() }
                // The URL is published only after start(), so observers hear of it once sound has
                // begun.
                urlSubject.onNext(previewUrl)
            }, {
                Logger2.error("Can't get file preview", it)
                errorSubject.onNext(Unit)
            })
    }

    override fun stop() {
        // After reset() the player is idle again and can take a new data source.
        synchronized(this) { mediaPlayer.reset() }
        urlSubject.onNext("")
        playbackDisposable.dispose()
    }

    override fun reset() {
        synchronized(this) { mediaPlayer.release() }
        playbackDisposable.dispose()
    }

    override fun observeCurrentPlaying(): Observable<String> = urlObservable

    override fun observePlayingErrors(): Observable<Unit> = errorObservable
}
