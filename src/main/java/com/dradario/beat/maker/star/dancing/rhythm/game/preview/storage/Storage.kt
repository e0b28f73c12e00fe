package com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage

/**
 * clear takes and returns nothing; callers learn the outcome only through isStored.
 */
interface Storage {

    fun isStored(): Boolean

    fun clear()

}
