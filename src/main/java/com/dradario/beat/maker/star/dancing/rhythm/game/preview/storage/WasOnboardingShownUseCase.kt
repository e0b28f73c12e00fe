package com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage

/**
 * Same shape as SaveOnboardingShownUseCase: a single public Storage reference, nothing else.
 */
class WasOnboardingShownUseCase(val storage: Storage)
