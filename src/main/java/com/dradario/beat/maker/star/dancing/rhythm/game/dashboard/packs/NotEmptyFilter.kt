/*
 * Lets only non-empty lists through, so empty pack lists never reach packsSubject.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import io.reactivex.functions.Predicate

object NotEmptyFilter : Predicate<List<Any>> {

    override fun test(item: List<Any>) = item.isNotEmpty()

}
