/*
 * Maps a preview URL to a file in the app's external cache and supplies it, fetching it through
 * the content repository only when that file does not yet exist. The player's Single chain uses
 * the two helpers in order: PreviewFileCallable picks the path, then DownloadIfMissing supplies
 * the file.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview

import android.net.Uri
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import io.reactivex.Single
import io.reactivex.functions.Function
import java.io.File
import java.util.concurrent.Callable

class PreviewFileSource(
    private val previewContext: PreviewContext,
    private val packsRepository: ContentRepository
) {

    internal class PreviewFileCallable(
        private val previewFileSource: PreviewFileSource,
        private val previewUrl: String
    ) : Callable<File> {
        override fun call(): File {
            // The cache file is named after the last path segment, so "a/b/song.mp3" maps to
            // externalCacheDir/song.mp3. URLs that end in the same segment therefore share one
            // file.
            val fileName = previewUrl.split("/").last()
            return previewFileSource.previewContext.context
                .let { File(it.externalCacheDir, fileName) }
                .let(Uri::fromFile)
                .let { File(it.path) }
        }
    }

    internal class DownloadIfMissing(
        private val previewFileSource: PreviewFileSource,
        private val previewUrl: String
    ) : Function<File, Single<File>> {
        override fun apply(file: File): Single<File> {
            // An existing file is reused as it is, with no check on its size or content.
            return if (file.exists()) {
                Single.just(file)
            } else {
                previewFileSource.packsRepository
                    .downloadFile(Uri.parse(previewUrl).toString(), file.absolutePath)
            }
        }
    }
}
