/*
 * A named category listing pack identifiers as strings. Every field has a default, giving a
 * no-argument constructor.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.model

data class Category(
        val name: String = "",
        val packs: List<String> = listOf<String>()
)
