/*
 * Card view control that the fragment drives on start, resume and stop.
 */
package com.dradario.moreapps.android

interface CardsDisplayer {
    fun setAnimated(animated: Boolean)
    fun show()
    fun hide()
}
