/*
 * Holds one shared content base URL in a writable property, reached through the companion's
 * instance.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.dao

import com.dradario.custompromos.annotations.FeatureField

class ContentConfig private constructor(url: String) {

    @FeatureField("contentURL")
    var contentUrl: String = url

    companion object {

        /**
         * Created once with a fixed URL when the companion loads.
         */
        val instance = ContentConfig("https://content.example/g1/")
    }

    private constructor() : this("")
}
