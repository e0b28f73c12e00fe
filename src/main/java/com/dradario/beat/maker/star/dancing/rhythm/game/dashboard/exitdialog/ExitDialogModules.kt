/*
 * Registers Kodein bindings for the exit dialog's use case and view model.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.exitdialog

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

val module = Kodein.Module("ExitDialogModule") {
    bind<GetExitDialogDataUseCase>() with provider {
        GetExitDialogDataUseCase(instance(), instance())
    }

    // singleton keeps one view model, so every lookup shares its subjects.
    bind<ExitDialogViewModel>() with singleton {
        ExitDialogViewModel(instance())
    }
}
