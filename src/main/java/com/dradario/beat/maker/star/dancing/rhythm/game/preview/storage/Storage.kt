package com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage

/**
 * setOnboardingShown returns nothing; callers learn the outcome only through isOnboardingShown.
 */
interface Storage {

    fun isOnboardingShown(): Boolean

    fun setOnboardingShown()

}
