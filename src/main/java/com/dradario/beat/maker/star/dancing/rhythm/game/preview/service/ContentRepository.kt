/*
 * Declares the pack content source. It offers streams of pack lists, single packs and category
 * names, file and pack downloads, and writes for per-pack progress and downloaded hashes. refresh
 * returns nothing, while observeState emits Result values.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.service

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

interface ContentRepository {

    fun getContentList(): Flowable<List<Pack>>

    fun getContentItems(category: String): Flowable<List<Pack>>

    fun getContentItem(contentId: String): Flowable<Pack>

    fun getCategoryNames(): Flowable<List<String>>

    fun downloadFile(url: String, fileName: String): Single<File>

    fun refresh()

    fun observeState(): Observable<Result>

    fun setProgress(id: String, progress: Int): Completable

    fun downloadPack(url: String, dstPath: String): Completable

    fun saveDownloadedHash(packName: String): Completable

    /**
     * The sealed class limits Result to the two subclasses below, so a `when` over it needs no
     * else branch. Success carries no data, and Failure carries only its throwable.
     */
    sealed class Result {
        class Success : Result()
        class Failure(val throwable: Throwable) : Result()
    }
}
