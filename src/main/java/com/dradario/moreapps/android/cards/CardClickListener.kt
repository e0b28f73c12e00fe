/*
 * Forwards a card click to the holder's listener with the holder's current adapter position, and
 * does nothing when the holder has no listener.
 */
package com.dradario.moreapps.android.cards

import android.view.View

internal class CardClickListener internal constructor(private val holder: AppCardAdapter.AppCardViewHolder)
    : View.OnClickListener {

    override fun onClick(v: View) {
        holder.listener?.onItemClick(holder.adapterPosition)
    }
}
