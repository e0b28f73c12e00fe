/*
 * Holds a page view plus the tablet flag and the adapter's shared click subject used when binding.
 */
package com.dradario.pagerbanner

import android.support.v7.widget.RecyclerView
import android.view.View
import io.reactivex.subjects.PublishSubject

class BannerPageViewHolder(
        itemView: View,
        val isTablet: Boolean,
        val clickSubject: PublishSubject<BannerPage>
) : RecyclerView.ViewHolder(itemView)
