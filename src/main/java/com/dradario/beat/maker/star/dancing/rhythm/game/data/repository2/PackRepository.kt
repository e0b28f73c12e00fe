/*
 * Serves packs to the game from the pack DAO and stores per-pack progress through the meta DAO.
 * Category and single-pack reads join pack_meta and map each PackEntry. The unfiltered list maps
 * bare pack rows and uses a new DownloadedPack in place of stored meta. Every read is a live
 * Flowable, so the mapping runs again on each emission.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.DownloadedPack
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.MutablePackEntity
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackMetaDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.toGamePack
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import io.reactivex.Flowable
import io.reactivex.functions.Function

class PackRepository(
    val dao: PackDao,
    val metaDao: PackMetaDao
) {

    fun getPacks(): Flowable<List<Pack>> = dao.getPacks().map(PackListMapper)

    fun getPacks(category: String): Flowable<List<Pack>> = dao.getPacksByCategory(category).map(PackEntryListMapper)

    fun getPack(packName: String): Flowable<Pack> = dao.getPackWithMeta(packName).map(PackEntryMapper)

    /**
     * Writes only to pack_meta. Subscribers of getPack and getPacks(category) see the new stars on
     * their next emission, while getPacks() never reads them.
     */
    fun setProgress(packName: String, stars: Int) = metaDao.updateStarsCount(packName, stars)

    fun updateHash(packName: String, hash: String) = metaDao.updateDownloadedDataHash(packName, hash)

    object PackEntryMapper : Function<PackDao.PackEntry, Pack> {
        @Throws(Exception::class)
        override fun apply(entry: PackDao.PackEntry): Pack {
            return entry.toGamePack()
        }
    }

    object PackEntryListMapper : Function<List<PackDao.PackEntry>, List<Pack>> {
        @Throws(Exception::class)
        override fun apply(t: List<PackDao.PackEntry>): List<Pack> {
            return t.run {
                mutableListOf<Pack>().apply {
                    // Keeps the query's row order, and an empty list maps to an empty list.
                    t.forEach { entry -> add(entry.toGamePack()) }
                }
            }
        }
    }


    /**
     * Builds packs without reading stored meta. The stars count and data hash come from a
     * new DownloadedPack made from samplepack, not from the pack_meta table.
     */
    object PackListMapper : Function<List<MutablePackEntity>, List<Pack>> {
        @Throws(Exception::class)
        override fun apply(t: List<MutablePackEntity>): List<Pack> {
            return t.run {
                mutableListOf<Pack>().apply {
                    t.forEach { mutablePack ->
                        add(with(DownloadedPack(mutablePack.samplepack)) {
                            // Inside with, starsCount and downloadedDataHash come from the new
                            // DownloadedPack built from samplepack alone. The argument order
                            // matches toGamePack, so both paths differ only in these last two
                            // values.
                            Pack(
                                mutablePack.url,
                                mutablePack.hash,
                                mutablePack.adsLock,
                                mutablePack.badgeNew,
                                mutablePack.bpm,
                                mutablePack.featured,
                                mutablePack.genre,
                                mutablePack.imageUrl,
                                mutablePack.midi,
                                mutablePack.sequences.sequences,
                                mutablePack.previewUrl,
                                mutablePack.samplepack,
                                mutablePack.title,
                                starsCount,
                                downloadedDataHash
                            )
                        })
                    }
                }
            }
        }
    }
}
