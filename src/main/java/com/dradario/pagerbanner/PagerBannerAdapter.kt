/*
 * Shows an array of banner pages in a RecyclerView, one inflated item layout per page.
 * onCreateViewHolder gives each holder the adapter's tablet flag and its single click subject.
 * onBindViewHolder fills the image, texts and colours from the page at that position and sets a
 * click listener that pushes the page into that subject. Listeners subscribe through clicks, which
 * exposes the subject only as an Observable.
 */
package com.dradario.pagerbanner

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dradario.beat.maker.star.dancing.rhythm.game.base.ColorParser
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class PagerBannerAdapter(
        private val items: Array<BannerPage>,
        private val isTablet: Boolean
) : RecyclerView.Adapter<BannerPageViewHolder>() {

    /**
     * One subject is shared by every holder, so clicks from all pages arrive on a single stream.
     */
    private val clickSubject: PublishSubject<BannerPage> = PublishSubject.create()
    val clicks: Observable<BannerPage> = clickSubject

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: BannerPageViewHolder, position: Int) {
        val item = items[position]
        val view = viewHolder.itemView
        // Tablet holders load the tablet image URL and all others the phone one.
        val imageUrl = if (viewHolder.isTablet) item.imageUrlTablet else item.imageUrlPhone
        view.run {
            val ivImagePagerBannerBg = findViewById<ImageView>(R.id.ivImagePagerBannerBg)
            val tvImagePagerBannerTitle = findViewById<TextView>(R.id.tvImagePagerBannerTitle)
            val tvImagePagerBannerSubTitle = findViewById<TextView>(R.id.tvImagePagerBannerSubTitle)
            val tvImagePagerBannerAction = findViewById<TextView>(R.id.tvImagePagerBannerAction)
            Glide.with(ivImagePagerBannerBg)
                    .load(imageUrl).into(ivImagePagerBannerBg)
            tvImagePagerBannerTitle.text = item.title
            tvImagePagerBannerSubTitle.text = item.subTitle
            tvImagePagerBannerAction.text = item.actionTitle

            tvImagePagerBannerTitle.setTextColor(ColorParser.parseColorOrDefault(item.titleColorHex, Color.TRANSPARENT))
            tvImagePagerBannerSubTitle.setTextColor(ColorParser.parseColorOrDefault(item.subTitleColorHex, Color.TRANSPARENT))
            tvImagePagerBannerAction.setTextColor(ColorParser.parseColorOrDefault(item.actionTitleColorHex, Color.TRANSPARENT))

            // The rounded background is only added when both the action title and its text colour
            // are set; its fill colour comes from actionColorHex.
            if (item.actionTitle.isNotEmpty() && item.actionTitleColorHex.isNotEmpty()) {
                tvImagePagerBannerAction.background = GradientDrawable().apply {
                    setColor(ColorParser.parseColorOrDefault(item.actionColorHex, Color.TRANSPARENT))
                    val radius = view.resources.getDimensionPixelSize(R.dimen.item_pager_banner_action_corner_radius)
                    // GradientDrawable takes an x and a y radius for each of four corners, hence
                    // eight equal values.
                    cornerRadii = (0 until 8).map { radius.toFloat() }.toFloatArray()
                }

            }

            // The listener captures the item bound here, so rebinding the holder replaces it with
            // the new position's page.
            setOnClickListener {
                viewHolder.clickSubject.onNext(item)
            }
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): BannerPageViewHolder {
        val view = LayoutInflater.from(container.context)
                .inflate(R.layout.item_pager_banner, container, false)
        return BannerPageViewHolder(view, isTablet, clickSubject)
    }
}
