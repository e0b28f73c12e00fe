/*
 * One callback for the dialog's impression and one for each button or banner click.
 */
package com.dradario.exit_dialog

/**
 * Events of the exit dialog; BaseExitDialogPresenter handles them and the click listeners forward
 * to it.
 */
interface ExitDialogListener {
    fun onImpression()
    fun onMoreAppsClick()
    fun onBannerClick()
    fun onYesClick()
    fun onNoClick()
}
