/*
 * Binds each AppModel into an inflated card layout for a RecyclerView, choosing the open badge,
 * icon, background and ribbon from the model's fields. Images come from drawables looked up by a
 * name built from the model, or through the Glide RequestManager passed in when the model has a
 * URL. Each view holder copies the adapter's listener when it is created, so the listener must be
 * set before holders are made. Clicks then pass through CardClickListener to that listener with
 * the holder's adapter position.
 */
package com.dradario.moreapps.android.cards

import android.content.res.Configuration
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.dradario.moreapps.android.R
import com.dradario.moreapps.model.entity.AppModel

/**
 * apps is indexed directly by the bound position, so positions must stay below apps.size, which
 * getItemCount reports.
 */
internal class AppCardAdapter(private val apps: List<AppModel>, private val requestManager: RequestManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * listener is fixed at creation. Later changes to the adapter's listener do not reach this
     * holder.
     */
    internal class AppCardViewHolder(itemView: View, private val requestManager: RequestManager,
                                            internal val listener: ItemClickListener?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Anonymous CardHolder that takes its RequestManager from the enclosing view holder.
         */
        internal val holder = object : CardHolder(itemView) {
            override val requestManager: RequestManager
                get() = this@AppCardViewHolder.requestManager
        }
    }

    /**
     * Read only in onCreateViewHolder, so changing it after holders exist does not affect them.
     */
    internal var listener: ItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Smart-casts the holder. This holds because onCreateViewHolder only creates
        // AppCardViewHolder, and any other holder type would throw here.
        holder as AppCardViewHolder
        val app = apps[position]
        val cardHolder = holder.holder
        val view = cardHolder.view
        view.findViewById<TextView>(R.id.tvAppTitle).text = app.title
        view.findViewById<AppCompatTextView>(R.id.tvAppDesc).text = app.description

        val ivOpenApp = view.findViewById<ImageView>(R.id.ivOpenApp)
        // A non-empty productId wins over isInstalled, and the market name is the fallback. For
        // example, with an empty productId, not installed and a market named ABC, the badge
        // drawable is open_badge_abc.
        val mark = when {
            app.productId.isNotEmpty() -> "inapp"
            app.isInstalled -> "on_device"
            else -> app.market.name.lowercase()
        }
        val openId = "open_badge_${mark}"
        // getIdentifier returns 0 when no drawable with that name exists in the app package.
        ivOpenApp.setImageResource(cardHolder.let {
            it.resources.getIdentifier(openId, "drawable", it.context.packageName)
        })
        val ivAppIcon = view.findViewById<ImageView>(R.id.ivAppIcon)
        // An empty iconUrl means a bundled drawable named ic_<name>_free is used instead of a
        // network load.
        if (app.iconUrl.isEmpty()) {
            val iconName = "ic_${app.name}_free"
            ivAppIcon.setImageResource(cardHolder.let {
                it.resources.getIdentifier(iconName, "drawable", it.context.packageName)
            })
        } else {
            // The placeholder shows until Glide finishes loading, and the image is center-cropped
            // into the view.
            cardHolder.requestManager.load(app.iconUrl).apply(RequestOptions().placeholder(R.drawable.ic_placeholder).centerCrop()).into(ivAppIcon)
        }

        val ivAppBackground = view.findViewById<ImageView>(R.id.ivAppBackground)
        val resources = view.resources
        // The background URL is chosen by the orientation at bind time. Any orientation other than
        // portrait or landscape is logged and falls back to the portrait URL.
        val bgUrl = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> app.bgPortraitUrl
            Configuration.ORIENTATION_LANDSCAPE -> app.bgLandscapeUrl
            else -> {
                Log.e("AppCardBinder", "Unsupported orientation")
                app.bgPortraitUrl
            }
        }

        // As with the icon, an empty URL falls back to a bundled drawable named bg_<name>.
        if (bgUrl.isEmpty()) {
            val backgroundName = "bg_${app.name}"
            ivAppBackground.setImageResource(cardHolder.let {
                it.resources.getIdentifier(backgroundName, "drawable", it.context.packageName)
            })
        } else {
            cardHolder.requestManager.load(bgUrl).apply(RequestOptions().placeholder(R.drawable.bg_placeholder).centerCrop()).into(ivAppBackground)
        }

        val ivAppRibon = view.findViewById<ImageView>(R.id.ivAppRibon)
        // Ribbons only appear on items without a productId. The new mark takes precedence over the
        // free mark, and with neither the ribbon is hidden.
        if (app.productId.isEmpty()) {
            ivAppRibon.visibility = View.VISIBLE
            when {
                app.hasNewMark ->
                    ivAppRibon.setImageResource(R.drawable.ribon_new)
                app.hasFreeMark ->
                    ivAppRibon.setImageResource(R.drawable.ribon_free)
                else ->
                    ivAppRibon.visibility = View.GONE
            }
        } else {
            ivAppRibon.visibility = View.GONE
        }

        // Each bind replaces the click listener. It keeps the holder rather than the position, so
        // the position is read when the click happens.
        holder.itemView.setOnClickListener(CardClickListener(holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false)
        return AppCardViewHolder(view, requestManager, listener)
    }

    override fun getItemCount(): Int {
        return apps.size
    }
}
