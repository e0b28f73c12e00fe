/*
 * Forwards any view click to the listener's onBannerClick, whichever view was clicked.
 */
package com.dradario.exit_dialog

import android.view.View

class BannerClickListener internal constructor(private val listener: ExitDialogListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener.onBannerClick()
    }
}
