/*
 * Turns a tapped pack row into a click result, picking the path by the row's lock type; the
 * controller applies it to item clicks with flatMapSingle.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType
import io.reactivex.Single
import io.reactivex.functions.Function

class ClickResultMapper(internal val packListController: PackListController) : Function<PackViewItem, Single<PackListController.PackClickResult>> {

    override fun apply(item: PackViewItem): Single<PackListController.PackClickResult> = when (item.adsLock) {
        LockType.PREMIUM -> packListController.checkPremiumUseCase
            .isPremiumSubscribed(Unit)
            .map(PremiumResultMapper(item))

        // Takes the latest list held in packsSubject, finds this row's pack in it, then waits for
        // the video unlock outcome.
        LockType.LOCKED -> packListController.packsSubject
            .firstOrError()
            .map(FindPackMapper(item))
            .flatMap(UnlockWithVideoMapper(this))
            .flatMap(UnlockResultMapper(item))

        else -> Single.just(PackListController.PackClickResult.PackOpened(item.samplepack))
    }

}
