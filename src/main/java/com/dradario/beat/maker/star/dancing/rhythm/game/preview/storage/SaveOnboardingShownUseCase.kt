/*
 * Holds a Storage as a public property and declares no methods.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage

class SaveOnboardingShownUseCase(val storage: Storage)
