/*
 * Exposes the content repository so that callers can trigger pack refreshes.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.splash

import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository

class StartPacksLoadingUseCase(val packsRepository: ContentRepository)
