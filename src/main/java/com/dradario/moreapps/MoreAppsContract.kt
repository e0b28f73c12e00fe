package com.dradario.moreapps

import com.dradario.moreapps.model.entity.AppModel

/**
 * Controller is implemented by MoreAppsPresenter, Content supplies the items, and ContentListener
 * receives view events.
 */
interface MoreAppsContract {

    interface Controller {

        fun isRefreshing(): Boolean

        fun setListener(listener: ContentListener)
        fun removeListener(listener: ContentListener)

        fun loadMore()
        fun selectItem(position: Int)

        fun openItem(position: Int)
    }

    interface Content {

        fun getItems(): List<AppModel>
        fun getTitle(): String

        fun getItem(position: Int): AppModel
        fun refresh()
    }

    /**
     * Failure callbacks carry the package name or item position involved.
     */
    interface ContentListener {

        fun onLoadingStarted()
        fun onItemsLoaded(items: List<AppModel>)
        fun onUrlOpened(url: String)
        fun onItemClicked(position: Int)

        fun onLoadFailed()
        fun onPackageMissing(packageName: String)
        fun onItemFailed(position: Int)
    }

    companion object

}
