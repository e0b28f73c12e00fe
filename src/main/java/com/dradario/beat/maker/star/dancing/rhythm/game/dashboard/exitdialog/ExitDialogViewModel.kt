/*
 * Exposes two PublishSubjects, exitClicks in and exitDataSubject out, and links them with one
 * subscription made through the inherited subscribe when bindOnExitDataClick runs.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.exitdialog

import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject

class ExitDialogViewModel(private val getExitDataUseCase: GetExitDialogDataUseCase) : BaseRxController() {

    /**
     * PublishSubject keeps no history, so clicks pushed before bindOnExitDataClick runs are lost.
     */
    val exitClicks: PublishSubject<Unit> = PublishSubject.create()

    val exitDataSubject: PublishSubject<ExitDialogData> = PublishSubject.create()

    /**
     * Each exit click looks the exit dialog data up and hands it to exitDataSubject.
     */
    fun bindOnExitDataClick() = subscribe(exitClicks.flatMap(ExitFeatureMapper(this)), ExitDataConsumer(this))

    /**
     * flatMap merges the inner streams, so results from overlapping clicks may arrive out of
     * order.
     */
    class ExitFeatureMapper(private val viewModel: ExitDialogViewModel) : Function<Unit, ObservableSource<ExitDialogData>> {
        override fun apply(unit: Unit): ObservableSource<ExitDialogData> {
            return viewModel.getExitDataUseCase.execute(Unit)
        }
    }

    class ExitDataConsumer(private val viewModel: ExitDialogViewModel) : (ExitDialogData) -> Unit {
        override fun invoke(exitData: ExitDialogData) {
            viewModel.exitDataSubject.onNext(exitData)
        }
    }
}
