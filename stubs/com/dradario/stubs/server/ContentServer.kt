// Stand-in for the content server (pack list, pack zips, previews, images) and the config server.
// A local HTTP server on 127.0.0.1; all its content is made in code when it starts.
package com.dradario.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

/**
 * Paths: [PACKS_PATH] the pack list, /packs/<name>.zip, /previews/<name>.wav, /images/<name>_big.png
 * and _small.png; every other path gets the config file.
 */
class ContentServer {

    private val configFile = File("src/main/assets/data/promos.json")

    class StandInPack(
            val name: String, val title: String, val genre: String, val lock: String,
            val category: String, var hash: String = "$name-1")

    val packs: MutableList<StandInPack> = Collections.synchronizedList(mutableListOf(
            StandInPack("trap1", "Trap Starter", "Trap", "unlocked", "Hip-Hop"),
            StandInPack("lofi2", "Lo-Fi Nights", "Lo-Fi", "locked", "Hip-Hop"),
            StandInPack("house3", "House Party", "House", "premium", "Electronic"),
            StandInPack("disco4", "Disco Friends", "Disco", "invite", "Electronic")))

    /** The status the pack list is answered with. */
    @Volatile var packListStatus = 200

    /** Every path asked for, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())

    private var server: HttpServer? = null

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(port: Int = 0): ContentServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add(path)
        val name = path.substringAfterLast('/').substringBeforeLast('.')
        val pack = synchronized(packs) { packs.firstOrNull { it.name == name.removeSuffix("_big").removeSuffix("_small") } }
        val (status, body) = when {
            path.startsWith(PACKS_PATH) -> packListStatus to packList().toByteArray()
            path.startsWith("/packs/") && pack != null -> 200 to packZip(packs.indexOf(pack))
            path.startsWith("/previews/") && pack != null -> 200 to wav(44100, 0.5, 330.0)
            path.startsWith("/images/") && pack != null -> 200 to png(if (name.endsWith("_big")) 256 else 96, packs.indexOf(pack))
            path.startsWith("/packs/") || path.startsWith("/previews/") || path.startsWith("/images/") -> 404 to ByteArray(0)
            configFile.exists() -> 200 to configFile.readBytes()
            else -> 404 to ByteArray(0)
        }
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun packList(): String {
        val list = synchronized(packs) { packs.toList() }
        val categories = list.groupBy { it.category }.entries.joinToString(",") { (category, members) ->
            """{"name":"$category","packs":[${members.joinToString(",") { "\"${it.name}\"" }}]}"""
        }
        val items = list.mapIndexed { i, p ->
            """{"url":"/packs/${p.name}.zip","hash":"${p.hash}","items":[{"samplepack":"${p.name}",""" +
                    """"title":"${p.title}","genre":"${p.genre}","bpm":${100 + 10 * i},"ads_lock":"${p.lock}",""" +
                    """"badge_new":${i == 0},"featured":${i == 1},"image_big_url":"/images/${p.name}_big.png",""" +
                    """"image_small_url":"/images/${p.name}_small.png","preview_url":"/previews/${p.name}.wav",""" +
                    """"midi":["${p.name}_1.mid","${p.name}_2.mid","${p.name}_3.mid"],""" +
                    """"sequences":[[0,1],[0,1,2,1],[2,1,2,0]]}]}"""
        }
        return """{"meta":[{"name":"categories","value":[$categories]}],"packs":[${items.joinToString(",")}]}"""
    }

    /** Samples 0.wav..11.wav, one per note the levels use, and one MIDI file per level. */
    private fun packZip(index: Int): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            for (note in 0 until 12) {
                zip.putNextEntry(ZipEntry("$note.wav"))
                zip.write(wav(22050, 0.2, 110.0 * (1 + note % 4) + 20 * index))
            }
            for (level in 1..3) {
                zip.putNextEntry(ZipEntry("${packs[index].name}_$level.mid"))
                zip.write(midi(100 + 10 * index))
            }
        }
        return out.toByteArray()
    }

    companion object {
        const val PACKS_PATH = "/g1/"

        /** 16-bit PCM mono. */
        fun wav(rate: Int, seconds: Double, frequency: Double): ByteArray {
            val samples = (rate * seconds).toInt()
            val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
                    .putShort(2).putShort(16)
            buffer.put("data".toByteArray()).putInt(samples * 2)
            for (i in 0 until samples) {
                val fade = 1.0 - i.toDouble() / samples
                buffer.putShort((sin(2 * PI * frequency * i / rate) * fade * 12000).toInt().toShort())
            }
            return buffer.array()
        }

        /**
         * Format 1, 480 ticks a beat, three parts of 7680 ticks. Track 0 tempo, track 1 the backing
         * notes, track 2 (last) the player's notes: part p uses notes 4p..4p+3, one per beat.
         */
        fun midi(bpm: Int): ByteArray {
            val tempo = track(listOf(Triple(0L, byteArrayOf(0xFF.toByte(), 0x51, 3) + int24(60000000 / bpm), -1)))
            val backing = track((0 until 3 * 32).map { i -> Triple(i * 240L, byteArrayOf(), 8 + (i % 4)) })
            val player = track((0 until 3 * 16).map { i -> Triple(i * 480L, byteArrayOf(), (i / 16) * 4 + (i * 3 % 4)) })
            val out = ByteArrayOutputStream()
            out.write("MThd".toByteArray())
            out.write(int32(6))
            out.write(byteArrayOf(0, 1, 0, 3, (480 shr 8).toByte(), (480 and 0xFF).toByte()))
            listOf(tempo, backing, player).forEach { out.write(it) }
            return out.toByteArray()
        }

        /** Events as (tick, meta bytes, note): a note >= 0 gives a note on and its note off 120 ticks on. */
        private fun track(events: List<Triple<Long, ByteArray, Int>>): ByteArray {
            val timed = mutableListOf<Pair<Long, ByteArray>>()
            events.forEach { (tick, meta, note) ->
                if (note < 0) timed += tick to meta
                else {
                    timed += tick to byteArrayOf(0x90.toByte(), note.toByte(), 100)
                    timed += tick + 120 to byteArrayOf(0x80.toByte(), note.toByte(), 0)
                }
            }
            val body = ByteArrayOutputStream()
            var last = 0L
            timed.sortedBy { it.first }.forEach { (tick, bytes) ->
                body.write(varLen(tick - last))
                body.write(bytes)
                last = tick
            }
            body.write(byteArrayOf(0, 0xFF.toByte(), 0x2F, 0))
            return "MTrk".toByteArray() + int32(body.size()) + body.toByteArray()
        }

        private fun varLen(value: Long): ByteArray {
            var v = value
            val bytes = mutableListOf((v and 0x7F).toByte())
            v = v shr 7
            while (v > 0) {
                bytes.add(0, ((v and 0x7F) or 0x80).toByte())
                v = v shr 7
            }
            return bytes.toByteArray()
        }

        private fun int32(v: Int) = ByteBuffer.allocate(4).putInt(v).array()

        private fun int24(v: Int) = int32(v).copyOfRange(1, 4)

        /** One solid colour per pack. */
        fun png(size: Int, index: Int): ByteArray {
            val colors = listOf(Color(0xE5, 0x39, 0x35), Color(0x43, 0xA0, 0x47), Color(0x1E, 0x88, 0xE5), Color(0xFB, 0x8C, 0x00))
            val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = colors[index % colors.size]; fillRect(0, 0, size, size); dispose() }
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}
