/*
 * Closes the premium screen by opening MainActivity from it, then finishing the premium activity.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.onboarding2

import com.dradario.beat.maker.star.dancing.rhythm.game.MainActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumCloser

class PremiumActivityNavigator(private val premiumActivity: PremiumActivity) : PremiumCloser {
    override fun close() {
        // Started before finish, while the premium activity can still launch it.
        MainActivity.start(premiumActivity)
        premiumActivity.finish()
    }
}
