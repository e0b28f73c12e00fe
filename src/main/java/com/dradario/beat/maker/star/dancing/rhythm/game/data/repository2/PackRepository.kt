package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.DownloadedPack
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.MutablePackEntity
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackCallback
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.toGamePack
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import io.reactivex.functions.Function

class PackRepository(
    val dao: PackDao,
    val metaDao: PackCallback
) {

    object PackEntryMapper : Function<PackDao.PackEntry, Pack> {
        @Throws(Exception::class)
        override fun apply(entry: PackDao.PackEntry): Pack {
            return entry.toGamePack()
        }
    }

    object PackEntryListMapper : Function<List<PackDao.PackEntry>, List<Pack>> {
        @Throws(Exception::class)
        override fun apply(t: List<PackDao.PackEntry>): List<Pack> {
            // Keeps the input order and builds one Pack per entry. An empty list maps to an empty
            // list.
            return t.run {
                mutableListOf<Pack>().apply {
                    t.forEach { entry -> add(entry.toGamePack()) }
                }
            }
        }
    }


    /**
     * Builds packs without reading stored meta. The version and data hash come from a new
     * DownloadedPack made from previewSamplePack, not from the pack_meta table.
     */
    object PackListMapper : Function<List<MutablePackEntity>, List<Pack>> {
        @Throws(Exception::class)
        override fun apply(t: List<MutablePackEntity>): List<Pack> {
            return t.run {
                mutableListOf<Pack>().apply {
                    t.forEach { mutablePack ->
                        add(with(DownloadedPack(mutablePack.previewSamplePack)) {
                            Pack(
                                mutablePack.midiPack,
                                mutablePack.midiFile,
                                mutablePack.adsLockType,
                                mutablePack.badgeNew,
                                mutablePack.bpm,
                                mutablePack.featured,
                                mutablePack.groupId,
                                mutablePack.imageUrl,
                                mutablePack.levels,
                                mutablePack.previewKeys.sequences,
                                mutablePack.previewMidi,
                                mutablePack.previewSamplePack,
                                mutablePack.title,
                                version,
                                dataHash
                            )
                        })
                    }
                }
            }
        }
    }
}
