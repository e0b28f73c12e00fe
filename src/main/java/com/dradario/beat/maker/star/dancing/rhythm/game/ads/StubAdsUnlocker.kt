/*
 * A no-op AdsUnlocker that reports every rewarded ad as shown and every observed pack as unlocked
 * at once, so callers go ahead without ads; unlockPack and reset do nothing.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.ads3.cache.AdRequest
import io.reactivex.Single

class StubAdsUnlocker() : AdsUnlocker {

    override fun showRewardedAd(reward: AdRequest): Boolean {
        return true
    }

    override fun observeInitialized(): Single<Unit> {
        TODO("not implemented")
    }


    override fun observePackUnlocked(packToObserve: Pack): Single<Boolean> {
        return Single.just(true)!!
    }

    override fun unlockPack(pack: Pack) {

    }

    override fun reset() {
    }
}
