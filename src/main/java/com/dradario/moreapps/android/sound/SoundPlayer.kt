/*
 * Plays short asset sounds through a single-stream SoundPool, using the ClickTracker callbacks as
 * its hooks. trackOpened creates the pool, trackAppView loads an asset file keyed by its name, and
 * trackAppClick plays the sound stored under that name. trackClosed stops the last started stream,
 * and trackRefresh releases the pool and forgets every loaded id. Loading before trackOpened
 * stores a null id, so that file never plays.
 */
package com.dradario.moreapps.android.sound

import android.app.Application
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.support.v4.util.ArrayMap
import com.dradario.moreapps.tracking.ClickTracker
import java.io.IOException

class SoundPlayer(private val application: Application) : ClickTracker {

    private var soundPool: SoundPool? = null
    /**
     * Maps each asset file name to its SoundPool sound id. The value is null when the file was
     * loaded while no pool existed.
     */
    private val soundIds = ArrayMap<String, Int?>()
    /**
     * -1 means nothing has been played yet. The value is not reset after stopping.
     */
    private var currentStreamId = -1


    override fun trackOpened() {
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder().setMaxStreams(1).build()
        } else {
            SoundPool(1, AudioManager.STREAM_MUSIC, 100)
        }
    }

    override fun trackAppView(file: String) {
        val descriptor = try {
            application.assets.openFd(file)
        } catch (e: IOException) {
            e.printStackTrace()
            // A missing or unreadable asset is logged and skipped, so no id is stored for it.
            return

        }
        try {
            val sound = soundPool?.load(descriptor, 1)
            soundIds.put(file, sound)

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The descriptor is closed whether or not the load succeeded.
            descriptor.close()
        }
    }

    override fun trackAppOpen(name: String) = Unit

    override fun trackAppClick(file: String) {
        soundIds[file]?.let {
            // When there is no pool, the previous stream id is kept.
            currentStreamId = soundPool?.play(it, 1f, 1f, 1, 0, 1f) ?: currentStreamId
        }

    }

    override fun trackClosed() {
        if (currentStreamId != -1) {
            soundPool?.stop(currentStreamId)
        }
    }

    override fun trackRefresh() {
        soundPool?.release()
        soundPool = null
        // Ids belong to the released pool, so they are dropped. trackOpened must run again before
        // anything can play.
        soundIds.clear()
    }

    private companion object
}
