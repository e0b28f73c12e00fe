/*
 * Closes the premium screen by finishing its PremiumActivity.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

class ActivityPremiumCloser(private val activity: PremiumActivity) : PremiumCloser {

    override fun close() = activity.finish()

}
