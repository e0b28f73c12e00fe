/*
 * A function object the pack list calls with the clicked item. It routes the click through the
 * controller's preview facade and analytics, toggling that item's preview playback.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

class PreviewClickHandler(private val controller: PackListController) : (PackViewItem) -> Unit {

    override fun invoke(item: PackViewItem) {
        // Clicking the playing item stops playback. Any other click starts its preview, and only
        // starts are tracked.
        if (item.playing) {
            controller.previewFacade.stopPreviewPlayingUseCase.buildUseCase(Unit)
        } else {
            controller.previewFacade.playPreviewUseCase.previewPlayer.play(item.previewUrl)
            controller.packsAnalytics.trackPreviewPlay(item.samplepack)
        }
    }

}
