/*
 * Builds exit-dialog data from the promo config. Every ExitDialogFeature that ConfigHelper emits
 * for the exit_dialog key is mapped into an ExitDialogData together with the analyst.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.exitdialog

import com.dradario.analytics.Analyst
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.exit_dialog.CrossPromoApp
import com.dradario.exit_dialog.ExitDialogFeature
import com.dradario.exit_dialog.Market
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Each execute call builds a new mapper and stream, so two callers subscribe to onFeature
 * separately.
 */
class GetExitDialogDataUseCase(private val configHelper: ConfigHelper, private val analyst: Analyst) {

    /**
     * param is ignored; each feature value emitted for "exit_dialog" becomes one ExitDialogData.
     */
    fun execute(param: Unit): Observable<ExitDialogData> =
        configHelper.onFeature("exit_dialog", ExitDialogFeature::class.java)
            .map(ExitDialogDataMapper(analyst))


    /**
     * Market and promoted app are fixed, so only the feature varies; the analyst gets the exit events.
     */
    private class ExitDialogDataMapper(private val analyst: Analyst) : Function<ExitDialogFeature, ExitDialogData> {
        override fun apply(features: ExitDialogFeature): ExitDialogData {
            // A new ExitDialogData is built for every emission; none is reused.
            return ExitDialogData(Market.GOOGLE_PLAY, CrossPromoApp.DRUMS_FREE, features, analyst)
        }
    }
}
