package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.ads3.core.AdRequest
import io.reactivex.y

class StubAdsUnlocker() : AdsUnlocker {

    override fun showRewardedAd(reward: AdRequest): Boolean {
        return true
    }

    override fun observeInitialized(): y<Unit> {
        TODO("not implemented")
    }


    override fun observePackUnlocked(packToObserve: Pack): y<Boolean> {
        return y.a(true)!!
    }

    override fun unlockPack(pack: Pack) {

    }

    override fun reset() {
    }
}
