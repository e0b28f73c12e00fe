/*
 * Converts 16-bit WAV files on disk to a target sample rate, replacing each file in place, through
 * a native resample routine. Each path is parsed into a WavFile. Its little-endian PCM bytes are
 * unpacked into shorts, passed through the external function, packed back into bytes and written
 * over the original path. Files already at the target rate are read and checked but not rewritten.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample

import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal class NativeResampler : Resampler {

    @Throws(FileNotFoundException::class)
    override fun resampleFiles(files: List<String>, targetRate: Int) {
        files.forEach {
            val wavFile = readWav(it)
            // A file that is not 16-bit throws IllegalArgumentException and stops the loop, so
            // files after it are not processed.
            require(wavFile.bitsPerSample == 16) { "Not expected bit rate ${wavFile.bitsPerSample} in pack $it" }
            if (wavFile.sampleRate != targetRate) {
                Logger2.debug("resample $it to $targetRate")
                // Two bytes per sample, so 44100 data bytes give 22050 shorts; an odd trailing
                // byte is dropped.
                val sourceSamples = ShortArray(wavFile.data.size / 2)
                ByteBuffer.wrap(wavFile.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sourceSamples)
                val resampled = resample(sourceSamples, wavFile.channels, wavFile.sampleRate, targetRate)
                val resampledFile = WavFile(
                    wavFile.channels,
                    targetRate,
                    wavFile.bitsPerSample,
                    resampled.let { data ->
                        ByteArray(data.size * 2).also {
                            ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data)
                        }
                    }
                )
                val path = File(it)
                // The rewritten WAV takes the original file's place under the same path.
                path.delete()
                FileOutputStream(path).use { resampledFile.write(it) }
            }
        }
    }

    private fun readWav(path: String): WavFile {
        return WavFile().apply { File(path).inputStream().use { read(it) } }
    }

    /**
     * Bound through JNI, so the native library must be loaded before the first call, otherwise
     * UnsatisfiedLinkError is thrown.
     */
    private external fun resample(samples: ShortArray, channels: Int, sourceRate: Int, targetRate: Int): ShortArray
}
