/*
 * Pushes each pack list into packsSubject, feeding both the shown items and the locked-pack
 * lookup.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack

class PacksSubscriber(private val controller: PackListController) : (List<Pack>) -> Unit {

    override fun invoke(packs: List<Pack>) = controller.packsSubject.onNext(packs)

}
