package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

/**
 * Events are reported per pack name; onPacksLoaded delivers the whole list in one call.
 */
interface PackCallback {

    fun onProgress(packName: String, progress: Int)

    fun onError(packName: String, error: String)

    fun onPacksLoaded(packs: List<DownloadedPack>)
}
