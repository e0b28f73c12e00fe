/*
 * Sends a dialog button press to onYesClick; unlike its siblings, the whole class is internal.
 */
package com.dradario.exit_dialog

import android.content.DialogInterface

internal class YesClickListener(private val listener: ExitDialogListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        listener.onYesClick()
    }
}
