/*
 * Sends a dialog button press to onMoreAppsClick and ignores which button and dialog it came from.
 */
package com.dradario.exit_dialog

import android.content.DialogInterface

class MoreAppsClickListener internal constructor(private val listener: ExitDialogListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        listener.onMoreAppsClick()
    }
}
