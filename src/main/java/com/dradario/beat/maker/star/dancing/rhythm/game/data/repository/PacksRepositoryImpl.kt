/*
 * Serves sample packs, category names and pack downloads by combining a local database, local
 * stores and a remote source. Reads come from the local stores as Flowables. refresh() pulls the
 * pack list from the remote source, rewrites several tables in a fixed order of steps, and reports
 * Success or Failure through the PublishSubject that observeState() exposes. Downloads copy a
 * remote InputStream into a file, and saveDownloadedHash copies a pack's current hash into local
 * storage. Every chain subscribes and delivers on Schedulers.io(), so callers must switch threads
 * themselves before touching UI.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository

import android.annotation.SuppressLint
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.DownloadedPack
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.MutablePackEntity
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.SequenceData
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.BeatMakerDatabase
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.toLevelEntity
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.toSampleCategories
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.CategoryRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.PackRemoteSource
import com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2.PackRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.io.InputStream

class PacksRepositoryImpl(
        private val database: BeatMakerDatabase,
        private val packsRemoteDataStore: PackRemoteSource,
        private val packsLocalDataStore: PackRepository,
        private val categoryDataStore: CategoryRepository
) : ContentRepository {

    /**
     * Returns the subject itself, so a subscriber sees only refresh() outcomes that arrive after
     * it subscribed; earlier results are not replayed.
     */
    override fun observeState(): Observable<ContentRepository.Result> = loadingResults

    /**
     * Subscription and delivery both stay on the IO scheduler; the same pairing is repeated on
     * every stream in this class.
     */
    override fun getContentList(): Flowable<List<Pack>> =
            packsLocalDataStore.getPacks()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

    override fun getContentItems(categoryName: String): Flowable<List<Pack>> =
            packsLocalDataStore.getPacks(categoryName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

    override fun getContentItem(packShortName: String): Flowable<Pack> =
            packsLocalDataStore.getPack(packShortName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

    override fun getCategoryNames(): Flowable<List<String>> =
            categoryDataStore.getCategoryNames()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

    /**
     * Fetches the preview stream and hands it to StreamToFileSingleFunction, which emits the
     * written File at dstPath.
     */
    override fun downloadFile(url: String, dstPath: String): Single<File> =
            packsRemoteDataStore.fetchPackPreview(url)
                    .flatMap(StreamToFileSingleFunction(dstPath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

    /**
     * Unlike downloadFile, this writes straight to dstPath with no temp file and signals only
     * completion.
     */
    override fun downloadPack(url: String, dstPath: String): Completable =
            packsRemoteDataStore.fetchPackSamples(url)
                    .flatMapCompletable(StreamToFileCompletableFunction(dstPath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

    /**
     * fromAction defers the store call until subscription, so nothing is written if the
     * Completable is never subscribed.
     */
    override fun setProgress(packName: String, progress: Int): Completable {
        return Completable.fromAction { packsLocalDataStore.setProgress(packName, progress) }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }

    /**
     * Takes the first Pack the local flow emits, failing if the flow completes without one, and
     * stores that pack's current hash under packName.
     */
    override fun saveDownloadedHash(packName: String): Completable = getContentItem(packName).firstOrError()
            .flatMapCompletable(SetPackHashFunction(packName))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

    /**
     * The disposable is dropped, so the outcome is reported only through loadingResults. The
     * doOnSuccess steps run in the order written on the IO thread, and an exception in any step
     * skips the remaining steps and is emitted as Failure.
     */
    @SuppressLint("CheckResult")
    override fun refresh() {
        packsRemoteDataStore
                .fetchPacks()
                // Stored packs that are missing from the response are removed
                .doOnSuccess {
                    // Stored pack ids minus the samplepack names in the response: stored a, b, c
                    // with a response of a, c leaves b.
                    val removedPackIds = database.getPackDao().getPackIds()
                            .minus(it.packs.map { packDto -> packDto.samplepack })
                    database.getLevelResultDao().deleteLevelResults(removedPackIds)
                    database.getPackDao().deletePacks(removedPackIds)
                    database.getPackDao().updatePacks(removedPackIds)
                }
                .doOnSuccess { response ->
                    database.getPackDao().insertPacks(
                            response.packs.map { packDto ->
                                MutablePackEntity(
                                        url = packDto.url,
                                        hash = packDto.hash,
                                        adsLock = packDto.adsLock,
                                        badgeNew = packDto.badgeNew,
                                        bpm = packDto.bpm,
                                        featured = packDto.featured,
                                        genre = packDto.genre,
                                        imageUrl = packDto.imageUrl,
                                        midi = packDto.midi,
                                        sequences = SequenceData(packDto.sequences),
                                        previewUrl = packDto.previewUrl,
                                        samplepack = packDto.samplepack,
                                        title = packDto.title
                                )
                            }
                    )
                }
                .doOnSuccess {
                    // Adds one DownloadedPack metadata row per pack in the response, keyed by its
                    // samplepack.
                    database.getPackMetaDao().insertPackMetas(
                            it.packs.map { DownloadedPack(it.samplepack) }
                    )
                }
                .doOnSuccess {
                    // Each category in the response expands into its sample-category rows through
                    // toSampleCategories before saving.
                    database.getCategoryRelationDao().saveCategories(
                            it.categories.flatMap { category ->
                                category.toSampleCategories()
                            }
                    )
                }
                .doOnSuccess {
                    // Seeds a default LevelResult for every sequence index, so a pack x with three
                    // sequences yields the keys (x,0), (x,1) and (x,2).
                    database.getLevelResultDao().run {
                        insertLevelResults(
                                it.packs.flatMap { pack ->
                                    pack.sequences.mapIndexed { level, _ ->
                                        LevelResult().toLevelEntity(LevelKey(pack.samplepack, level))
                                    }
                                }
                        )
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        { loadingResults.onNext(ContentRepository.Result.Success()) },
                        { loadingResults.onNext(ContentRepository.Result.Failure(it)) }
                )
    }

    /**
     * Shared between refresh() as producer and observeState() as consumer; nothing here calls
     * onComplete, so subscribers stay attached across refreshes.
     */
    private val loadingResults = PublishSubject.create<ContentRepository.Result>()

    private inner class StreamToFileSingleFunction(private val dstPath: String) :
            Function<InputStream, SingleSource<out File>> {

        override fun apply(stream: InputStream): SingleSource<File> {
            return Single.fromCallable { stream.writeSampleFile() }
        }

        // Copies into a sibling file named dstPath plus _temp, so /cache/p.mp3 becomes
        // /cache/p.mp3_temp, then renames it onto dstPath so the final name appears only after the
        // copy has finished. Missing parent directories are created first.
        private fun InputStream.writeSampleFile(): File {
            val file = File("${dstPath}_temp")
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            // use closes both the network stream and the file stream, even if copyTo throws.
            use { input ->
                file.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            with(File(dstPath)) {
                file.renameTo(this)
                return this
            }
        }
    }

    /**
     * The Completable counterpart used by downloadPack; the copy runs when the Completable is
     * subscribed.
     */
    private inner class StreamToFileCompletableFunction(private val dstPath: String) :
            Function<InputStream, Completable> {

        override fun apply(stream: InputStream) = Completable.fromAction {
            stream.writeSampleFile()
        }

        private fun InputStream.writeSampleFile() {
            val file = File(dstPath)
            // An existing file is deleted first; the parent directory is created only when no file
            // was already there.
            if (file.exists()) {
                file.delete()
            } else {
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }
            }
            use { input ->
                file.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        }
    }

    /**
     * Receives the Pack from saveDownloadedHash and writes that pack's hash under the packName
     * given at construction.
     */
    private inner class SetPackHashFunction(private val packName: String) :
            Function<Pack, CompletableSource> {

        override fun apply(t: Pack) = Completable.fromAction {
            packsLocalDataStore.updateHash(packName, t.hash)
        }
    }
}
