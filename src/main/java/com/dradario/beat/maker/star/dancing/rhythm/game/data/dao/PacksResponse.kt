/*
 * Top-level pair of category and pack lists; the public no-argument constructor leaves both lists
 * empty.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.model.Category

data class PacksResponse private constructor(
        val categories: List<Category>,
        val packs: List<PackApiEntity>
) {
    constructor() : this(emptyList(), emptyList())
}
