/*
 * Sends a dialog button press to onNoClick and ignores the button index and the dialog.
 */
package com.dradario.exit_dialog

import android.content.DialogInterface

class NoClickListener internal constructor(private val listener: ExitDialogListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        listener.onNoClick()
    }
}
