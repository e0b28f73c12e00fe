/*
 * Finds the pack whose samplepack matches the tapped row; with no match, first throws
 * NoSuchElementException and the Single carrying it fails.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import io.reactivex.functions.Function

class FindPackMapper(private val packViewItem: PackViewItem) : Function<List<Pack>, Pack> {

    override fun apply(list: List<Pack>): Pack {
        return list.first { it.samplepack == packViewItem.samplepack }
    }

}
