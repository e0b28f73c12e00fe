package com.dradario.pagerbanner

import com.dradario.custompromos.annotations.FeatureField

/**
 * Each field is filled from the config key named in its FeatureField annotation.
 */
@Suppress("unused")
data class BannerPage private constructor(
        @field:FeatureField("title") val title: String,
        @field:FeatureField("subtitle") val subTitle: String,
        @field:FeatureField("image_url_phone") val imageUrlPhone: String,
        @field:FeatureField("image_url_tablet") val imageUrlTablet: String,
        @field:FeatureField("title_color") val titleColorHex: String,
        @field:FeatureField("subtitle_color") val subTitleColorHex: String,
        @field:FeatureField("action") val action: String,
        @field:FeatureField("action_title") val actionTitle: String,
        @field:FeatureField("action_title_color") val actionTitleColorHex: String,
        @field:FeatureField("action_color") val actionColorHex: String
) {
    /**
     * Every field defaults to an empty string. An empty actionTitle or actionTitleColorHex means
     * the adapter leaves the action background unset.
     */
    private constructor() : this("", "", "", "", "", "",
            "", "", "", "")
}
