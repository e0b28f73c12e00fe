/*
 * Presents an inner RecyclerView adapter as an endless list by reporting Int.MAX_VALUE items and
 * mapping each position onto the inner items with a modulo, then delegating creation, binding,
 * ids, view types and lifecycle callbacks to the inner adapter. Observers registered from outside,
 * such as the RecyclerView's own, are handed to the inner adapter. The private data observer is
 * therefore the only listener on this wrapper, and it relays notifications inward with wrapped
 * start positions.
 */
package com.dradario.moreapps.android.view

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

internal class CycledAdapter<T : RecyclerView.ViewHolder>(val adapter: RecyclerView.Adapter<T>) : RecyclerView.Adapter<T>() {

    /**
     * Receives notifications raised on this wrapper and re-raises them on the inner adapter; range
     * starts are wrapped, item counts pass through unchanged.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = adapter.notifyDataSetChanged()

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = adapter.notifyItemRangeChanged(wrapPosition(positionStart), itemCount)

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = adapter.notifyItemRangeChanged(wrapPosition(positionStart), itemCount, payload)

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = adapter.notifyItemRangeInserted(wrapPosition(positionStart), itemCount)

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = adapter.notifyItemRangeRemoved(wrapPosition(positionStart), itemCount)

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {}
    }

    init {
        // Calls super so the inner adapter's stable-id setting is copied here without being
        // written back to the inner adapter.
        super.setHasStableIds(adapter.hasStableIds())
        // Uses super because the overridden register method would hand this observer to the inner
        // adapter instead.
        super.registerAdapterDataObserver(dataObserver)
    }

    /**
     * Requires the inner adapter to hold at least one item, since a count of zero makes the modulo
     * throw; with 3 items, position 7 maps to 1.
     */
    private fun wrapPosition(position: Int) = position % adapter.itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T = adapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: T, position: Int) = adapter.onBindViewHolder(holder, wrapPosition(position))

    override fun onBindViewHolder(holder: T, position: Int, payloads: MutableList<Any>) = adapter.onBindViewHolder(holder, wrapPosition(position), payloads)

    // Endless list: every position is wrapped onto the inner adapter's items
    override fun getItemCount(): Int = Int.MAX_VALUE

    override fun getItemViewType(position: Int) = adapter.getItemViewType(wrapPosition(position))

    /**
     * Keeps this wrapper and the inner adapter in step.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
        adapter.setHasStableIds(hasStableIds)
    }

    override fun getItemId(position: Int) = adapter.getItemId(wrapPosition(position))

    override fun onViewRecycled(holder: T) = adapter.onViewRecycled(holder)

    override fun onFailedToRecycleView(holder: T) = adapter.onFailedToRecycleView(holder)

    override fun onViewAttachedToWindow(holder: T) = adapter.onViewAttachedToWindow(holder)

    override fun onViewDetachedFromWindow(holder: T) = adapter.onViewDetachedFromWindow(holder)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = adapter.onAttachedToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = adapter.onDetachedFromRecyclerView(recyclerView)

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) = adapter.registerAdapterDataObserver(observer)

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) = adapter.unregisterAdapterDataObserver(observer)
}
