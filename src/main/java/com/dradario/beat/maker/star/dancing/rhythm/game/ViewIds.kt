package com.dradario.beat.maker.star.dancing.rhythm.game

/**
 * R.id and R.styleable under the names the views use: the ids and styleables they look up.
 */
object ViewIds {

    object Ids {
        const val mainTabBar = R.id.mainTabBar
        const val tvMoreRestore = R.id.tvMoreRestore
        const val tvMoreSubscriptions = R.id.tvMoreSubscriptions
        const val tvMorePolicy = R.id.tvMorePolicy
        const val tvMoreTerms = R.id.tvMoreTerms
        const val tvMoreContactUs = R.id.tvMoreContactUs
    }

    object Styleable {
        @JvmField
        val AutoSizableTextLinearLayout: IntArray = R.styleable.AutoSizableTextLinearLayout
    }
}
