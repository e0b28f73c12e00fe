/*
 * Forwards each click result into the controller's clickResults subject, which as a PublishSubject
 * replays nothing to later subscribers.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

class ClickResultSubscriber(private val controller: PackListController) : (PackListController.PackClickResult) -> Unit {

    override fun invoke(result: PackListController.PackClickResult) {
        controller.clickResults.onNext(result)
    }

}
