/*
 * Declares the roles of the more-apps screen: a Controller that a ContentListener view attaches to
 * and that handles back, clicks and selection; Content that supplies the title and app list; and
 * the ContentListener calls that show items and titles and set scroll or selection state.
 */
package com.dradario.moreapps

import com.dradario.moreapps.model.entity.AppModel

interface MoreAppsContract {

    interface Controller {

        fun onBackPressed(): Boolean

        fun attachView(view: ContentListener)
        fun onEnter(view: ContentListener)

        fun detachView()
        fun clickItem(position: Int)

        fun selectItem(position: Int)
    }

    interface Content {

        fun getItems(): List<AppModel>
        fun getTitle(): String

        fun getItem(position: Int): AppModel
        fun refresh()
    }

    /**
     * Calls carry the product id or item position involved.
     */
    interface ContentListener {

        fun hideBanner()
        fun onItemsLoaded(items: List<AppModel>)
        fun showTitle(title: String)
        fun scrollToItem(position: Int)

        fun close()
        fun showInApp(productId: String)
        fun showSelected(position: Int)
    }

    companion object

}
