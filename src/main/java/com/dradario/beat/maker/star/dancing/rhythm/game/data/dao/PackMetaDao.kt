/*
 * Three writes on stored pack metadata: star count and data hash, both by pack name, and a bulk
 * insert of downloaded packs.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

/**
 * Rows are keyed by pack name; insertPackMetas writes the whole list in one call.
 */
interface PackMetaDao {

    fun updateStarsCount(packName: String, starsCount: Int)

    fun updateDownloadedDataHash(packName: String, hash: String)

    fun insertPackMetas(packs: List<DownloadedPack>)
}
