/*
 * Groups a market, a cross-promo app and an exit dialog feature into one value.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.exitdialog

import com.dradario.analytics.Analyst
import com.dradario.exit_dialog.CrossPromoApp
import com.dradario.exit_dialog.ExitDialogFeature
import com.dradario.exit_dialog.Market

/**
 * analyst defaults to null, so callers may leave it out.
 */
data class ExitDialogData(val exitAppMarket: Market,
                          val exitAppModel: CrossPromoApp,
                          val exitDialogFeature: ExitDialogFeature,
                          val analyst: Analyst? = null)
