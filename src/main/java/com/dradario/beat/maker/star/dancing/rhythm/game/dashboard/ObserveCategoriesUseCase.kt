/*
 * Holds a ContentRepository given at construction and declares no other members.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard

import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository

class ObserveCategoriesUseCase(
    val packsRepository: ContentRepository
)
