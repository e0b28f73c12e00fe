/*
 * Maps the subscription check for a premium-locked row: subscribed opens the pack, otherwise a
 * purchase is required, both carrying the row's samplepack.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import io.reactivex.functions.Function

class PremiumResultMapper(private val packViewItem: PackViewItem) : Function<Boolean, PackListController.PackClickResult> {

    override fun apply(isPremium: Boolean): PackListController.PackClickResult = if (isPremium) {
        PackListController.PackClickResult.PackOpened(packViewItem.samplepack)
    } else {
        PackListController.PackClickResult.PackPurchaseRequired(packViewItem.samplepack)
    }

}
