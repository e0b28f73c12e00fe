/*
 * Shows pack rows in a RecyclerView and reports row taps and preview-button taps as Rx streams.
 * Assigning packViewItems diffs the old and new lists with PackDiffCallback, which matches rows by
 * samplepack and returns a true payload when only playing changed. For that payload the adapter
 * just swaps the preview icon instead of rebinding the row. Each holder owns a PackViewModel bound
 * to the row layout, and its click listeners emit whatever item that model holds at tap time.
 * Every bind path therefore refreshes currentPackViewItem.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import android.net.Uri
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.images.ItemPackBinding
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class PackListAdapter : RecyclerView.Adapter<PackListAdapter.PackViewHolder>() {

    /**
     * Asset GIF shown, circle-cropped, in the preview button while a pack plays; parsed once, on
     * first use.
     */
    private val playAnimationUri by lazy {
        Uri.parse("file:///android_asset/ic_preview_playing.gif")
    }
    // A new list is diffed against the current one and only the changed rows are redrawn.
    var packViewItems: List<PackViewItem> = listOf()
        set(value) {
            val diff = DiffUtil.calculateDiff(PackDiffCallback(field, value))
            field = value
            diff.dispatchUpdatesTo(this)
        }

    /**
     * PublishSubjects deliver only taps made after a subscriber attaches; earlier taps reach no
     * one.
     */
    private val packClicksSubject = PublishSubject.create<PackViewItem>()
    private val previewClicksSubject = PublishSubject.create<PackViewItem>()

    /**
     * Exposed as plain Observables so callers can subscribe but cannot emit.
     */
    val packClicks: Observable<PackViewItem> = packClicksSubject
    val previewClicks: Observable<PackViewItem> = previewClicksSubject


    override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
        val packViewItem = packViewItems[position]
        with(holder.viewModel) {
            currentPackViewItem = packViewItem
            samplepack = packViewItem.samplepack
            title.set(packViewItem.title)
            genre.set(packViewItem.genre)
            // For example, 4 stars in a pack with 3 sequences shows 4/9, since maxStarsCount
            // allows three per sequence.
            starsText.set("${packViewItem.starsCount}/${packViewItem.maxStarsCount}")
            imageUrl.set(packViewItem.imageUrl)
            // UNLOCKED and INVITE set resource id 0; any LockType not listed throws.
            lockIconRes.set(
                    when (packViewItem.adsLock) {
                        LockType.PREMIUM -> R.drawable.ic_item_pack_premium
                        LockType.LOCKED -> R.drawable.ic_item_pack_rewarded
                        LockType.UNLOCKED -> 0
                        LockType.INVITE -> 0
                        else -> throw IllegalArgumentException("Not implemented for this type")
                    }
            )
        }

        // Zero stars gets the outlined star, any other count the filled one; it is set on the view
        // directly, not through the view model.
        val starResId = if (packViewItem.starsCount == 0) {
            R.drawable.ic_star_stroked
        } else {
            R.drawable.ic_star_filled
        }
        holder.itemView.findViewById<ImageView>(R.id.ivItemPackStar).setImageResource(starResId)

        // Preview state is reset on every full bind because a recycled holder may still show the
        // playing GIF from its previous row.
        holder.updatePreview(packViewItem.playing)
    }

    // A true payload means only playing changed, so just the preview is redrawn and the holder
    // gets the current item for its clicks. Payloads of several updates come together: any false
    // one, or none, falls back to a full bind.
    override fun onBindViewHolder(holder: PackViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty() && payloads.all { it == true }) {
            holder.viewModel.currentPackViewItem = packViewItems[position]
            holder.updatePreview(packViewItems[position].playing)
        } else {
            // RecyclerView's default here forwards to the two-argument onBindViewHolder, doing a
            // full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Every row inflates the same item_pack layout; viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return PackViewHolder(inflater.inflate(R.layout.item_pack, parent, false))
    }

    override fun getItemCount() = packViewItems.size

    /**
     * Inner, so its click listeners can push into the adapter's subjects.
     */
    inner class PackViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val viewModel: PackViewModel = PackViewModel()

        init {
            // The binding is made once per holder; later binds only update the view model's
            // observable fields.
            ItemPackBinding.bind(view).setPack(viewModel)
            view.findViewById<ImageButton>(R.id.ibItemPackPreviewButton).setOnClickListener {
                // currentPackViewItem is read at tap time, so the tap reports the item last bound
                // to this holder, not the one at creation.
                previewClicksSubject.onNext(viewModel.currentPackViewItem)
            }
            view.setOnClickListener {
                packClicksSubject.onNext(viewModel.currentPackViewItem)
            }

        }

        /**
         * Playing loads the animated GIF and shows the background behind it; stopping hides that
         * background with INVISIBLE, which keeps its layout space, and restores the static play
         * icon.
         */
        fun updatePreview(playing: Boolean) {
            if (playing) {
                Glide
                        .with(itemView)
                        .load(playAnimationUri)
                        .apply(RequestOptions.circleCropTransform())
                        .into(itemView.findViewById<ImageButton>(R.id.ibItemPackPreviewButton))
                itemView.findViewById<ImageView>(R.id.ivItemPackPreviewBackground).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.ivItemPackPreviewBackground).visibility = View.INVISIBLE
                itemView.findViewById<ImageButton>(R.id.ibItemPackPreviewButton).setImageResource(R.drawable.ic_item_pack_play)
            }
        }
    }

    class PackDiffCallback(private val oldItems: List<PackViewItem>,
                                    private val newItems: List<PackViewItem>) : DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        /**
         * Rows count as the same pack when samplepack matches, so a pack that moves in the list
         * keeps its row.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldItems[oldItemPosition].samplepack == newItems[newItemPosition].samplepack

        /**
         * Compares all fields via data-class equality. For example, if only playing goes false to
         * true, contents differ, and getChangePayload copies the old item with the new playing
         * value, finds it equal to the new item and returns true.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldItems[oldItemPosition] == newItems[newItemPosition]

        /**
         * True only when playing is all that differs. DiffUtil calls this only for items whose
         * contents changed, so false here triggers a full rebind.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int) =
                oldItems[oldItemPosition].copy(playing = newItems[newItemPosition].playing) == newItems[newItemPosition]
    }

}
