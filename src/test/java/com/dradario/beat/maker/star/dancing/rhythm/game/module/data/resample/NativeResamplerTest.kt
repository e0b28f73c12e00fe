/*
 * The native resampler rewrites a WAV file in place at a new sample rate, and WavFile reads a
 * whole file even from a stream that returns it in pieces. The first test writes a short 16-bit
 * stereo WAV, resamples it by path and reads it back to compare rate, channels and samples. The
 * second writes the same kind of file to memory and reads it through two chained streams.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample

import android.app.Application
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.SequenceInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeResamplerTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun wavIsRewrittenAtTheTargetRate() {
        // The native library must be loaded before NativeResampler is called.
        System.loadLibrary("resampler")
        // stereo: left rises 0, 100, 200, 300; right falls 0, -100, -200, -300
        val samples = shortArrayOf(0, 0, 100, -100, 200, -200, 300, -300)
        val file = folder.newFile("kick.wav")
        file.outputStream().use { WavFile(2, 22050, 16, bytes(samples)).write(it) }

        // The file is rewritten in place, so it is read back from the same path afterwards.
        NativeResampler().resampleFiles(listOf(file.absolutePath), 44100)

        val wav = WavFile().apply { file.inputStream().use { read(it) } }
        assertEquals(44100, wav.sampleRate)
        assertEquals(2, wav.channels)
        val out = ShortArray(wav.data.size / 2)
        ByteBuffer.wrap(wav.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out)
        // Doubling 22050 to 44100 turns 4 frames into 8: each new frame between two inputs is
        // their midpoint (left 0, 50, 100, 150 ...), and the last input frame (300, -300) appears
        // twice because nothing follows it.
        assertArrayEquals(shortArrayOf(0, 0, 50, -50, 100, -100, 150, -150, 200, -200, 250, -250, 300, -300, 300, -300), out)
    }

    @Test
    fun wavReadFromAStreamThatHandsOutPartsIsWhole() {
        val samples = shortArrayOf(1, -1, 2, -2, 3, -3, 4, -4)
        val file = ByteArrayOutputStream().also { WavFile(2, 22050, 16, bytes(samples)).write(it) }.toByteArray()
        // each read call stops at the end of the part it is in, as a network stream's may
        val parts = SequenceInputStream(ByteArrayInputStream(file, 0, 50), ByteArrayInputStream(file, 50, file.size - 50))

        // read must keep reading after the first part returns fewer bytes than asked, or the data
        // would end at byte 50 of the file.
        val wav = WavFile().apply { read(parts) }

        assertArrayEquals(bytes(samples), wav.data)
    }

    /**
     * Packs the samples as little-endian 16-bit values, two bytes each, so 8 samples give 16
     * bytes.
     */
    private fun bytes(samples: ShortArray) = ByteArray(samples.size * 2).also {
        ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples)
    }
}
