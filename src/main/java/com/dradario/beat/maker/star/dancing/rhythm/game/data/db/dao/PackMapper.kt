package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack

/**
 * Stars count and data hash come from the embedded meta row. Every other field comes from the pack
 * row.
 */
fun PackDao.PackEntry.toGamePack(): Pack = this.packDb.run {
    Pack(
        url,
        hash,
        adsLock,
        badgeNew,
        bpm,
        featured,
        genre,
        imageUrl,
        midi,
        sequences.sequences,
        previewUrl,
        samplepack,
        title,
        packMetaDb.starsCount,
        packMetaDb.downloadedDataHash
    )
}
