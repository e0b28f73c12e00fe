/*
 * Drives a horizontal, endlessly cycling card carousel for a Controller presenter. The constructor
 * wires or hides the back button and installs a horizontal LinearLayoutManager, while show and
 * hide attach and detach this view from the presenter. onItemsLoaded wraps the card adapter in a
 * CycledAdapter and adds a CycleScrollListener that reports settled cards back to the presenter.
 * scrollToItem then moves the list onto a full cycle far from either end. Cyclic adapter positions
 * are reduced modulo the app count before they reach the presenter.
 */
package com.dradario.moreapps.android.cards

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dradario.moreapps.android.CardsDisplayer as Displayer
import com.dradario.moreapps.android.R
import com.dradario.moreapps.android.view.CycledAdapter as CyclicAdapter
import com.dradario.moreapps.android.view.CycledViewIndicator
import com.dradario.moreapps.MoreAppsContract.ContentListener
import com.dradario.moreapps.MoreAppsContract.Controller
import com.dradario.moreapps.model.entity.AppModel

/**
 * rootView and presenter are internal so CycleScrollListener can read the indicator and call the
 * presenter.
 */
abstract class CardsDisplayer(internal val rootView: View, private val activity: Activity,
                              internal val presenter: Controller,
                              private val hasBackButton: Boolean) : ContentListener, Displayer {

    init {
        if (hasBackButton) {
            rootView.findViewById<ImageButton>(R.id.ivBackButton).setOnClickListener {
                presenter.onBackPressed()
            }
        } else {
            rootView.findViewById<ImageButton>(R.id.ivBackButton).visibility = View.GONE
        }

        rootView.findViewById<RecyclerView>(R.id.rvApps).layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.HORIZONTAL,
                false)
    }

    override fun show() {
        presenter.attachView(this)
    }

    /**
     * Only true reports the entry. False does nothing.
     */
    override fun setAnimated(isAnimated: Boolean) {
        if (isAnimated) {
            presenter.onEnter(this)
        }
    }

    override fun hide() {
        presenter.detachView()
    }

    override fun showTitle(title: String) {
        rootView.findViewById<TextView>(R.id.tvTitle).text = title
    }

    override fun scrollToItem(index: Int) {
        // onItemsLoaded must have set the adapter before this runs, otherwise the cast fails.
        val adapter = rootView.findViewById<RecyclerView>(R.id.rvApps).adapter as CyclicAdapter<RecyclerView.ViewHolder>
        // position near the middle of the endless range where a full cycle of items starts
        val startCyclePosition = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % adapter.adapter.itemCount
        // attachToRecyclerView throws if a fling listener is already set, which is why
        // onItemsLoaded clears onFlingListener before this call.
        PagerSnapHelper().attachToRecyclerView(rootView.findViewById(R.id.rvApps))
        // The list jumps to one item before the target and then smooth-scrolls one step, so the
        // snap helper settles on the target. With 5 items, 1073741823 % 5 = 3, so the start is
        // 1073741820, and index 2 jumps to 1073741821 before scrolling to 1073741822.
        rootView.findViewById<RecyclerView>(R.id.rvApps).scrollToPosition(startCyclePosition + index - 1)
        rootView.findViewById<RecyclerView>(R.id.rvApps).smoothScrollToPosition(startCyclePosition + index)
        // The indicator is set directly because the programmatic scroll position is already known.
        rootView.findViewById<CycledViewIndicator>(R.id.circleIndicator).currentPosition = index
    }

    override fun showSelected(position: Int) {
        rootView.findViewById<CycledViewIndicator>(R.id.circleIndicator).currentPosition = position
    }

    override fun onItemsLoaded(apps: List<AppModel>) {
        // Glide.with(activity) ties image loads to the activity's lifecycle.
        val requestManager = Glide.with(activity)
        val cardAdapter = AppCardAdapter(apps, requestManager)
        val adapter = CyclicAdapter(cardAdapter)
        rootView.findViewById<CycledViewIndicator>(R.id.circleIndicator).setItemCount(apps.size)
        rootView.findViewById<RecyclerView>(R.id.rvApps).adapter = adapter
        // Removes listeners and the snap helper left by an earlier load, so repeated loads do not
        // stack them and scrollToItem can attach a fresh PagerSnapHelper.
        rootView.findViewById<RecyclerView>(R.id.rvApps).clearOnScrollListeners()
        rootView.findViewById<RecyclerView>(R.id.rvApps).onFlingListener = null
        rootView.findViewById<RecyclerView>(R.id.rvApps).addOnScrollListener(CycleScrollListener(this, apps.size))

        // Holders copy this listener when they are created, so only holders created after this
        // assignment forward clicks.
        cardAdapter.listener = object : AppCardAdapter.ItemClickListener {
            override fun onItemClick(position: Int) {
                // Click positions are cyclic adapter positions. With 5 apps, position 1073741822
                // maps to item 2.
                presenter.clickItem(position % apps.size)
            }
        }
    }

    /**
     * Only logs the product id.
     */
    override fun showInApp(productId: String) {
        Log.d("CardsDisplayer", "showInApp $productId")
    }

    /**
     * Only logs the call.
     */
    override fun hideBanner() {
        Log.d("CardsDisplayer", "hideBanner")
    }
}
