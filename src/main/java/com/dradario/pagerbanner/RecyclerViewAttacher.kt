/*
 * Adapts the indicator's pager-attacher contract to a support RecyclerView. Attaching sets the dot
 * count from the adapter, selects the first dot and installs a scroll listener that reports the
 * first visible page and its scroll fraction. Detaching removes that listener and drops both
 * references.
 */
package com.dradario.pagerbanner

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * Moves the indicator with the banner's RecyclerView. The served indicator attaches itself only to
 * androidx RecyclerViews; the banner's is a support-library one.
 */
internal class RecyclerViewAttacher : ScrollingPagerIndicator.PagerAttacher<RecyclerView> {

    private var recyclerView: RecyclerView? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun attachToPager(indicator: ScrollingPagerIndicator, pager: RecyclerView) {
        recyclerView = pager
        // A missing adapter gives zero dots. The count is read once here, so later adapter changes
        // do not reach the indicator.
        indicator.setDotCount(pager.adapter?.itemCount ?: 0)
        indicator.setCurrentPosition(0)
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The cast requires a LinearLayoutManager; any other layout manager throws here.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val position = layoutManager.findFirstVisibleItemPosition()
                val page = layoutManager.findViewByPosition(position) ?: return
                if (page.width > 0) {
                    // A page 1000 wide with its left at -250 reports offset 0.25, a quarter of the
                    // way to the next page. Zero-width pages are skipped, so the division never
                    // runs before layout.
                    indicator.onPageScrolled(position, -page.left.toFloat() / page.width)
                }
            }
        }.also { pager.addOnScrollListener(it) }
    }

    override fun detachFromPager() {
        scrollListener?.let { recyclerView?.removeOnScrollListener(it) }
        scrollListener = null
        recyclerView = null
    }
}
