package com.dradario.moreapps.android.cards

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.dradario.moreapps.android.R
import com.dradario.moreapps.android.view.CycledViewIndicator

/**
 * size is the real item count, used to fold endless positions back into range.
 */
class CycleScrollListener(private val displayer: CardsDisplayer, private val size: Int)
    : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // This only acts once scrolling has fully stopped.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            // the card in the middle of the fully visible ones, mapped back into the real item range
            val visiblePosition = firstVisiblePosition + (lastVisiblePosition - firstVisiblePosition) / 2
            // Example: fully visible cards 1073741821 to 1073741823 give a middle of 1073741822.
            // With 5 items that is card 2.
            val currentPosition = visiblePosition % size

            // -1 means no card is fully visible. selectItem runs only when the settled card differs
            // from the indicator, so settling on the same card does not reopen it.
            if (visiblePosition != -1 && displayer.rootView.findViewById<CycledViewIndicator>(R.id.circleIndicator)
                            .currentPosition != currentPosition) {
                displayer.presenter.selectItem(currentPosition)
            }
        }
    }
}
