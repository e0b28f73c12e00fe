/*
 * Makes sure a sample pack's zip is present and current, extracted into the app's files directory,
 * and registered with Pd. load builds a lazy chain of three steps. ZipValidityCheck decides
 * whether to download again. The extraction step reuses an existing folder only if isUnpackedValid
 * accepts it; otherwise it checks free space and extracts. The last step resamples the .wav files
 * and sends the pack name to Pd. Nothing runs until the Completable is subscribed, and removePack
 * is the shared cleanup whenever the zip or folder is found unusable.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data

import android.content.Context
import android.os.Environment
import android.os.StatFs

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample.AudioConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample.Resampler

import io.reactivex.Completable
import io.reactivex.Single

import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.Callable
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import org.puredata.core.PdBase
import org.puredata.core.utils.IoUtils

class PackLoader(
        private val context: Context,
        private val resampler: Resampler,
        private val sampleRateProvider: AudioConfig,
        private val packsRepository: ContentRepository
) : PackProvider {

    override fun load(pack: Pack): Completable {
        // The zip and the folder are both named after pack.samplepack, so removePack and
        // isUnpackedValid always work on a matching pair.
        val zipFile = File(context.filesDir, "${pack.samplepack}.zip")
        val unpackDir = File(context.filesDir, pack.samplepack)
        // defer runs the file checks at subscription time rather than when load is called.
        return Single.defer(ZipValidityCheck(zipFile, pack, unpackDir))
            .flatMapCompletable { zipValid ->
                if (!zipValid) {
                    // andThen saves the hash only after the download completes, so a failed
                    // download records nothing.
                    packsRepository.downloadPack(pack.url, zipFile.absolutePath).andThen(packsRepository.saveDownloadedHash(pack.samplepack))
                } else {
                    Completable.complete()
                }
            }.andThen(Completable.fromAction {
                if (unpackDir.exists()) {
                    // A folder is kept only if every zip entry exists in it and no file is empty;
                    // otherwise it is wiped so old and new files never mix.
                    if (isUnpackedValid(zipFile, unpackDir)) {
                        return@fromAction // already unzipped and valid
                    } else {
                        unpackDir.deleteRecursively()
                    }
                }

                val zipFileSizeInByte = zipFile.length()
                // This is a rough bound: a 10 MB zip needs 30 MB free on the data partition.
                val estimatedUnzipSize = zipFileSizeInByte * 3
                val availableSpaceInByte = StatFs(Environment.getDataDirectory().absolutePath).availableBytes

                if (availableSpaceInByte < estimatedUnzipSize) {
                    throw IOException("Not enough free space")
                }
                unpackDir.mkdir()
                try {
                    IoUtils.extractZipResource(FileInputStream(zipFile), unpackDir)
                } catch (ioException: IOException) {
                    // Deleting the zip as well means the next load finds no zip, ZipValidityCheck
                    // returns false, and the pack is downloaded again.
                    removePack(zipFile, unpackDir)
                    throw IOException("It seems that pack's zip is not valid", ioException)
                }
                // Extraction can succeed yet leave entries missing or empty, so the result is
                // checked against the zip once more.
                if (!isUnpackedValid(zipFile, unpackDir)) {
                    removePack(zipFile, unpackDir)
                    throw IOException("Failed to unzip pack properly")
                }
            }).andThen(Completable.fromAction {
                val sampleRate = sampleRateProvider.sampleRate
                // A null listing becomes an empty list, and sorting hands the resampler its paths
                // in path order.
                val files = File(unpackDir.absolutePath).listFiles(WavFileFilter)
                    ?.map { it.absolutePath }
                    ?.sorted()
                    ?: emptyList()
                resampler.resampleFiles(files, sampleRate)
                val samplepack: String = pack.samplepack

                // The folder must be on Pd's search path before the pack name is sent, so Pd can
                // find the files.
                PdBase.addToSearchPath(unpackDir.absolutePath)
                val result = PdBase.sendSymbol("samplepack", samplepack)
                // A nonzero result turns into an error on the returned Completable.
                if (result != 0) {
                    throw IllegalStateException("Pd samplepack is not loaded. Error: $result")
                }
            })
    }

    private inner class ZipValidityCheck(
            private val zipFile: File,
            private val pack: Pack,
            private val unpackDir: File
    ) : Callable<Single<Boolean>> {

        /**
         * Returns true only for a non-empty zip whose pack.hash equals downloadedDataHash. On a
         * mismatch, fromCallable deletes the zip and folder when subscribed, then emits false.
         */
        override fun call(): Single<Boolean> {
            return if (zipFile.exists() && zipFile.length() > 0) {
                if (pack.hash != pack.downloadedDataHash) {
                    Single.fromCallable {
                        removePack(zipFile, unpackDir)
                        false
                    }
                } else {
                    Single.just(true)
                }
            } else {
                Single.just(false)
            }
        }
    }

    private object WavFileFilter : FileFilter {
        override fun accept(file: File): Boolean {
            // The match is case-sensitive, so "kick.WAV" is skipped.
            return file.absolutePath.endsWith(".wav")
        }
    }

    companion object {
        /**
         * Reads every zip entry and returns false at the first one that is missing under
         * destination, or that is a file of length 0. A zip with no entries yields true.
         */
        @Throws(IOException::class)
        internal fun isUnpackedValid(file: File, destination: File): Boolean {
            val inputStream = ZipInputStream(FileInputStream(file))
            inputStream.use { zipInputStream ->
                var entry = zipInputStream.nextEntry
                while (entry != null) {
                    val entryFile = entry.resolveEntry(destination)
                    if (entryFile == null || !entryFile.exists()) {
                        return false
                    } else if (!entryFile.isDirectory && entryFile.length() <= 0) {
                        return false
                    }
                    entry = zipInputStream.nextEntry
                }
            }
            return true
        }

        /**
         * Walks the directory listing one name part at a time and returns null as soon as a part
         * is not found. For "kit/kick.wav", it finds "kit" in parentDirectory, then "kick.wav"
         * inside it. Empty parts are skipped, so "kit/" resolves to the directory itself.
         */
        private fun ZipEntry.resolveEntry(parentDirectory: File): File? {
            val separatorIndex = name.indexOf(File.separatorChar)
            var file: File? = parentDirectory
            return if (separatorIndex >= 0) {
                this@resolveEntry.name.split(File.separatorChar)
                    .filter { path -> path.isNotEmpty() }
                    .forEach { path ->
                        file = file?.listFiles()
                            ?.find { file -> file.name == path }
                    }
                file
            } else {
                parentDirectory.listFiles()?.find { file -> file.name == name }
            }

        }

        fun removePack(zipFile: File, unpackDir: File) {
            zipFile.delete()
            unpackDir.deleteRecursively()
        }
    }
}
