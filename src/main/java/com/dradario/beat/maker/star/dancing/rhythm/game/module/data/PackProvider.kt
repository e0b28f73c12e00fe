/*
 * Declares the one operation for loading a pack, as a Completable.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack

import io.reactivex.Completable

interface PackProvider {
    fun load(pack: Pack): Completable
}
