/*
 * Parses a pack's MIDI files from a working directory into MidiFile objects, keyed by the names
 * the pack lists.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data.packs

import midi.MidiFile
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream

class MidiLoader(private val workingSpace: File) {

    /**
     * Each name in pack.midi maps to its file under workingSpace; a repeated name keeps the later
     * load.
     */
    fun loadMidiFiles(pack: Pack): Map<String, MidiFile> {
        return pack.midi.map { it to loadMidiFile(it) }.toMap()
    }

    private fun loadMidiFile(name: String): MidiFile {
        val file = File(workingSpace, name)
        // MidiFile reads from the buffered data stream, and use closes the whole stream chain
        // after parsing or on failure. A missing file throws from FileInputStream and fails the
        // entire loadMidiFiles call.
        return DataInputStream(BufferedInputStream(FileInputStream(file))).use(::MidiFile)
    }
}
