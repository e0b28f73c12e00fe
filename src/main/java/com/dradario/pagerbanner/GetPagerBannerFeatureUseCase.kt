package com.dradario.pagerbanner

import com.dradario.custompromos.helper.ConfigHelper
import io.reactivex.Maybe

class GetPagerBannerFeatureUseCase(private val configHelper: ConfigHelper) {

    /**
     * The first "paged_banner" feature only, so the banner is added once; a config error leaves
     * the screen without a banner.
     */
    fun execute(param: Unit): Maybe<PagerBannerFeature> =
        configHelper.onFeature("paged_banner", PagerBannerFeature::class.java)
            .firstElement()
            .onErrorComplete(AcceptAllErrors)
}
