package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack

/**
 * Version and data hash come from the embedded meta row. Every other field comes from the pack
 * row.
 */
fun PackDao.PackEntry.toGamePack(): Pack = this.packDb.run {
    Pack(
        midiPack,
        midiFile,
        adsLockType,
        badgeNew,
        bpm,
        featured,
        groupId,
        imageUrl,
        levels,
        previewKeys.sequences,
        previewMidi,
        previewSamplePack,
        title,
        packMetaDb.version,
        packMetaDb.dataHash
    )
}
