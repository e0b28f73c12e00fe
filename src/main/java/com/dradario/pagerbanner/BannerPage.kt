/*
 * Holds one banner page's texts, phone and tablet image URLs, hex colour strings and action, each
 * field tagged with a FeatureField key. The adapter picks one URL per device and turns the colour
 * strings into text and background colours.
 */
package com.dradario.pagerbanner

import com.dradario.custompromos.annotations.FeatureField

@Suppress("unused")
data class BannerPage private constructor(
        @field:FeatureField("title") var title: String,
        @field:FeatureField("subtitle") var subTitle: String,
        @field:FeatureField("image_url_phone") var imageUrlPhone: String,
        @field:FeatureField("image_url_tablet") var imageUrlTablet: String,
        @field:FeatureField("title_color") var titleColorHex: String,
        @field:FeatureField("subtitle_color") var subTitleColorHex: String,
        @field:FeatureField("action") var action: String,
        @field:FeatureField("action_title") var actionTitle: String,
        @field:FeatureField("action_title_color") var actionTitleColorHex: String,
        @field:FeatureField("action_color") var actionColorHex: String
) {
    /**
     * The empty-string defaults mean that a page without actionTitle or actionTitleColorHex gets
     * no rounded action background from the adapter.
     */
    private constructor() : this("", "", "", "", "", "",
            "", "", "", "")
}
