/*
 * Holds a PCM WAV file's channel count, sample rate, bit depth and raw sample bytes, and converts
 * between those fields and the RIFF byte layout. Reading checks the RIFF, WAVE and fmt tags, takes
 * the format fields, skips extra fmt bytes and expects the data chunk right after. Writing emits a
 * fixed 44-byte header with format code 1, then the data. Use the empty constructor followed by
 * read, or the four-argument constructor followed by write.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal class WavFile {
    var channels: Int = 0
    var sampleRate: Int = 0
    var bitsPerSample: Int = 0
    /**
     * Set only by read or the four-argument constructor; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: ByteArray

    constructor()

    constructor(channels: Int, sampleRate: Int, bitsPerSample: Int, data: ByteArray) {
        this.channels = channels
        this.sampleRate = sampleRate
        this.bitsPerSample = bitsPerSample
        this.data = data
    }

    fun read(inputStream: InputStream): Boolean {
        val buffer = ByteArray(4)
        // use closes the caller's input stream once reading ends or fails.
        DataInputStream(inputStream).use { s ->
            readHeader(s)

            // Chunks between fmt and data are not skipped, so a file with, for example, a LIST
            // chunk there is rejected.
            val tag = readFourCc(s)
            if (tag != "data") {
                throw IllegalArgumentException("Corrupted wav header")
            }

            s.readFully(buffer)

            val dataSize = ByteConverter.readUnsignedInt(buffer)

            data = ByteArray(dataSize.toInt())
            // readFully needs the full declared length; a shorter stream throws EOFException.
            s.readFully(data)

            return true
        }
    }

    private fun readHeader(stream: DataInputStream) {
        val buffer = ByteArray(4)
        val shortBuffer = ByteArray(2)
        val tag = readFourCc(stream)
        if (tag != "RIFF") {
            throw IllegalArgumentException("Corrupted wav header")
        }

        // RIFF chunk size, read and discarded.
        stream.readFully(buffer)

        val formatTag = readFourCc(stream)
        if (formatTag != "WAVE") {
            throw IllegalArgumentException("Corrupted wav header")
        }

        val fmtTag = readFourCc(stream)
        if (fmtTag != "fmt ") {
            throw IllegalArgumentException("Corrupted wav header")
        }
        stream.readFully(buffer)
        val fmtLength = ByteConverter.readUnsignedInt(buffer)
        // The first short is the audio format code, which is read but not checked.
        stream.readFully(shortBuffer)
        stream.readFully(shortBuffer)
        channels = ByteConverter.readUnsignedShort(shortBuffer)

        require(channels <= 2) { "Unsupported channels count $channels" }

        stream.readFully(buffer)
        sampleRate = ByteConverter.readUnsignedInt(buffer).toInt()

        // Byte rate, discarded; write computes it again from the other fields.
        stream.readFully(buffer)

        // Block align, discarded.
        stream.readFully(shortBuffer)
        stream.readFully(shortBuffer)
        bitsPerSample = ByteConverter.readUnsignedShort(shortBuffer)
        // Skip any extra bytes of the fmt chunk
        for (i in 16 until fmtLength) {
            // The standard fmt body is 16 bytes, so fmtLength 18 skips two extension bytes.
            stream.readByte()
        }
    }

    private fun readFourCc(stream: DataInputStream): String {
        val sb = StringBuilder(4)
        repeat(4) {
            // Each byte becomes one char, so the tags compare as ASCII text.
            sb.append(stream.readByte().toChar())
        }
        return sb.toString()
    }

    fun write(outputStream: OutputStream): Boolean {
        try {
            // Closing the DataOutputStream also closes the caller's output stream.
            DataOutputStream(outputStream).use {
                it.writeBytes("RIFF")
                // The RIFF size counts everything after this field: 4 bytes for WAVE, 24 for the
                // fmt chunk, 8 for the data header and the samples, which gives 36 + data.size.
                it.write(ByteConverter.intToBytes(36 + data.size))
                it.writeBytes("WAVE")
                it.writeBytes("fmt ")
                it.write(ByteConverter.intToBytes(16))
                it.write(ByteConverter.shortToBytes(1))
                it.write(ByteConverter.shortToBytes(channels.toShort()))
                it.write(ByteConverter.intToBytes(sampleRate))
                // Byte rate; 2 channels at 44100 Hz with 16 bits gives 2 * 44100 * 2 = 176400.
                it.write(ByteConverter.intToBytes((channels.toFloat() * sampleRate * (bitsPerSample / 8f)).toInt()))
                // Block align, the bytes per sample frame: 2 * 16 / 8 = 4 for 16-bit stereo.
                it.write(ByteConverter.shortToBytes((channels * bitsPerSample / 8).toShort()))
                it.write(ByteConverter.shortToBytes(bitsPerSample.toShort()))
                it.writeBytes("data")
                it.write(ByteConverter.intToBytes(data.size))
                it.write(data)
            }
        } catch (e: IOException) {
            return false
        }
        return true
    }
}
