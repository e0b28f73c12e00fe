/*
 * Returns the Single telling whether the pack gets unlocked, taken from the controller's unlock
 * use case. doOnSubscribe runs UnlockPackConsumer for that pack on each subscription, so each
 * locked tap reaching flatMap starts it once.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import com.dradario.beat.maker.star.dancing.rhythm.game.ads.UnlockPackWithVideoUseCase.UnlockPackConsumer
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import io.reactivex.Single
import io.reactivex.functions.Function

class UnlockWithVideoMapper(private val clickResultMapper: ClickResultMapper) : Function<Pack, Single<Boolean>> {

    override fun apply(pack: Pack): Single<Boolean> = clickResultMapper.packListController
        .unlockPackWithVideo
        .adsUnlocker
        .observePackUnlocked(pack)
        .doOnSubscribe(UnlockPackConsumer(clickResultMapper.packListController.unlockPackWithVideo, pack))

}
