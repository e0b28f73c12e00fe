package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

class DownloadedPack(
        @JvmField var packName: String,
        @JvmField var starsCount: Int,
        @JvmField var downloadedDataHash: String
) {
    /**
     * With only a name given, starsCount starts at 0 and downloadedDataHash is empty.
     */
    constructor(packName: String) : this(packName, 0, "")
}
