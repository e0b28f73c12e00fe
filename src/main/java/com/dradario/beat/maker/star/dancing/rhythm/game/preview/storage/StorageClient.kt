package com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage

/**
 * Same shape as StorageOwner: a single public Storage reference, nothing else.
 */
class StorageClient(val storage: Storage)
