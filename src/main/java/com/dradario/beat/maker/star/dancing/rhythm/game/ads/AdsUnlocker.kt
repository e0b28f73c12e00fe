/*
 * Defines unlocking packs through rewarded ads, with a one-shot initialization signal, a
 * single-result unlock status per pack, and a reset.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import com.dradario.ads3.cache.AdRequest
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import io.reactivex.Single

interface AdsUnlocker {
    fun observeInitialized(): Single<Unit>
    fun showRewardedAd(reward: AdRequest): Boolean
    fun unlockPack(pack: Pack)
    fun reset()
    fun observePackUnlocked(packToObserve: Pack): Single<Boolean>
}
