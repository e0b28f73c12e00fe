/*
 * Maps the video unlock outcome to a click result, wrapped in Single.just for flatMap; true opens
 * the pack, while false yields PackLocked, which carries no pack id.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import io.reactivex.Single
import io.reactivex.functions.Function

class UnlockResultMapper(private val packViewItem: PackViewItem) : Function<Boolean, Single<PackListController.PackClickResult>> {

    override fun apply(isUnlocked: Boolean): Single<PackListController.PackClickResult> = if (isUnlocked) {
        Single.just(PackListController.PackClickResult.PackOpened(packViewItem.samplepack))
    } else {
        Single.just(PackListController.PackClickResult.PackLocked())
    }

}
