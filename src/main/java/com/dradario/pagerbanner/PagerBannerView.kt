/*
 * A frame holding a horizontal, page-snapping RecyclerView with a ScrollingPagerIndicator added
 * over it. setAdapter attaches a PagerBannerAdapter, registers an observer for data changes and
 * refreshes the indicator. Each refresh sets the indicator's visibility from whether there is more
 * than one page and, when autoscrollingInterval is positive, starts timed scrolling. Scroll states
 * flow through a BehaviorSubject, so the timer only runs while the list is idle.
 */
package com.dradario.pagerbanner

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dradario.beat.maker.star.dancing.rhythm.game.base.ColorParser
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.setVisible
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class PagerBannerView @JvmOverloads constructor(
        context: Context
) : FrameLayout(context, null, 0) {
    private val indicator: ScrollingPagerIndicator
    val recyclerView: RecyclerView

    /**
     * Seconds between automatic scrolls, where 0 or less turns autoscrolling off. It is only read
     * in updateIndicator, so it must be set before setAdapter or before a data change.
     */
    var autoscrollingInterval = 0L
    var indicatorColor: String = "#ffffff"
    set(value) {
        field = value
        applyIndicatorColor(value)
    }

    /**
     * Starts as idle so that a new subscriber gets a state at once and the timer begins without
     * waiting for a scroll event.
     */
    private val scrollStateSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(RecyclerView.SCROLL_STATE_IDLE)
    val scrollStateObservable: Observable<Int> = scrollStateSubject

    var scrollDisposable: Disposable = Disposables.disposed()

    init {
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)
            PagerSnapHelper().attachToRecyclerView(this)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    scrollStateSubject.onNext(newState)
                }
            })
        }
        addView(recyclerView)

        indicator = LayoutInflater.from(context)
                .inflate(R.layout.layout_pager_banner_indicator, this, false)
                        as ScrollingPagerIndicator
        applyIndicatorColor("#ffffff")
        addView(indicator)
    }

    fun setAdapter(adapter: PagerBannerAdapter) {
        recyclerView.adapter = adapter
        adapter.registerAdapterDataObserver(PagerBannerObserver())
        indicator.attachToPager(recyclerView, RecyclerViewAttacher())
        updateIndicator()
    }

    private fun applyIndicatorColor(color: String) {
        val parsed = ColorParser.parseColorOrDefault(color, Color.parseColor("#ffffff"))
        // Unselected dots use the same colour at 40% of its alpha, so an opaque alpha of 255
        // becomes 102.
        indicator.dotColor = Color.argb((Color.alpha(parsed) * .4f).roundToInt(), Color.red(parsed), Color.green(parsed), Color.blue(parsed))
        indicator.selectedDotColor = parsed
    }

    private inner class PagerBannerObserver : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateIndicator()
        }
    }

    private fun updateIndicator() {
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        indicator.setVisible(itemCount > 1)

        if (autoscrollingInterval > 0 && itemCount > 1) {
            // Any earlier timer is disposed first, so repeated data changes do not run two
            // autoscroll loops.
            scrollDisposable.dispose()
            // switchMap drops the running interval on each new state, so dragging stops the timer
            // and a return to idle starts a fresh full interval.
            scrollDisposable = scrollStateObservable.switchMap {
                if (it == RecyclerView.SCROLL_STATE_IDLE) {
                    Observable.interval(autoscrollingInterval, TimeUnit.SECONDS)
                } else {
                    Observable.empty<Long>()
                }
            }.toFlowable(BackpressureStrategy.DROP)
                    .observeOnMainThread().subscribeNext {
                // The next target is one past the last visible item and wraps to 0: with 3 pages
                // and page 2 visible, 3 >= 3 gives 0.
                val lastPosition = (recyclerView.layoutManager as LinearLayoutManager)
                        .findLastVisibleItemPosition() + 1
                val nextIndex = if (lastPosition >= (recyclerView.adapter?.itemCount ?: 0)) {
                    0
                } else {
                    lastPosition
                }
                recyclerView.smoothScrollToPosition(nextIndex)
            }
        }
    }
}
