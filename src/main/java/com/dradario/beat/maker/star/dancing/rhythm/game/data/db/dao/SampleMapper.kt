/*
 * Expands a category into one name-and-samplepack row per pack: "Rock" with packs a and b gives
 * two rows, and no packs gives none.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.SamplepackCategory
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Category

fun Category.toSampleCategories(): List<SamplepackCategory> {
    val categories = mutableListOf<SamplepackCategory>()
    for (samplepack in packs) {
        categories.add(SamplepackCategory(name, samplepack))
    }
    return categories
}
