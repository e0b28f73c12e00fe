/*
 * Records each tapped pack in analytics; it runs in doOnNext before mapping, so every tap is
 * tracked whatever its result.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import io.reactivex.functions.Consumer

class PackSelectConsumer(private val controller: PackListController) : Consumer<PackViewItem> {

    override fun accept(item: PackViewItem) {
        controller.packsAnalytics.trackPackSelected(item.samplepack)
    }

}
