/*
 * Wraps a ContentRepository in its own type, exposing it unchanged as packsRepository.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository

class PacksRepositoryHolder(val packsRepository: ContentRepository)
