package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

class DownloadedPack(
        var packName: String,
        var version: Int,
        var downloadedDataHash: String
) {
    /**
     * With only a name given, version starts at 0 and downloadedDataHash is empty.
     */
    constructor(packName: String) : this(packName, 0, "")
}
