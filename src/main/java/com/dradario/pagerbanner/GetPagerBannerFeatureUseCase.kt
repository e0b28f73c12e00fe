/*
 * Fetches the pager banner feature from ConfigHelper as an Observable of at most one value.
 */
package com.dradario.pagerbanner

import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.custompromos.helper.ConfigHelper
import io.reactivex.Observable

/**
 * The "paged_banner" feature, once, on the main thread; a config without it (or any other error)
 * just completes, so no banner is shown.
 */
class GetPagerBannerFeatureUseCase(private val configHelper: ConfigHelper) {

    /**
     * firstElement keeps only the first emission and then drops the upstream. onErrorComplete
     * turns any error into plain completion before toObservable.
     */
    fun execute(param: Unit): Observable<PagerBannerFeature> =
            configHelper.onFeature("paged_banner", PagerBannerFeature::class.java)
                    .firstElement()
                    .onErrorComplete(AcceptAllErrors)
                    .toObservable()
                    .observeOnMainThread()
}
