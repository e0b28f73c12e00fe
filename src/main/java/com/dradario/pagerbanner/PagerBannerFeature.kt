/*
 * Describes the feature stored under the key paged_banner: its pages, an indicator colour string
 * and a page delay. The delay carries the Optional annotation, and the pages and colour come
 * through the constructor. equals, hashCode and toString treat pages by array content, because a
 * plain Array compares by identity.
 */
package com.dradario.pagerbanner

import com.dradario.custompromos.Feature
import com.dradario.custompromos.annotations.FeatureField
import com.dradario.custompromos.annotations.Optional
import java.util.Arrays

class PagerBannerFeature private constructor(
        @field:FeatureField("pages") var pages: Array<BannerPage>,
        @field:FeatureField("page_indicator_color") var pageIndicatorColor: String
) : Feature {
    /**
     * With no arguments the feature has no pages and a white indicator colour.
     */
    private constructor() : this(emptyArray(), "#ffffff")

    override val key: String
        get() = "paged_banner"

    /**
     * Defaults to 0 and, unlike the constructor fields, also carries the Optional annotation.
     */
    @field:FeatureField("page_delay")
    @field:Optional
    var autoscrollInterval = 0f

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PagerBannerFeature

        if (!pages.contentEquals(other.pages)) return false
        if (autoscrollInterval != other.autoscrollInterval) return false
        if (pageIndicatorColor != other.pageIndicatorColor) return false

        return true
    }

    override fun hashCode(): Int {
        // contentHashCode is used so that hashing agrees with the contentEquals check in equals.
        var result = pages.contentHashCode()
        result = 31 * result + autoscrollInterval.hashCode()
        result = 31 * result + pageIndicatorColor.hashCode()
        return result
    }

    override fun toString(): String {
        return "PagerBannerFeature(pages=${Arrays.toString(pages)}, autoscrollInterval=$autoscrollInterval, pageIndicatorColor=$pageIndicatorColor)"
    }


}
