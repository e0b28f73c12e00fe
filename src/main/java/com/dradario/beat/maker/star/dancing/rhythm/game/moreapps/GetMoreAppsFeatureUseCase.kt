/*
 * Holds the ConfigHelper through which MoreAppsFragment requests the more-apps feature config.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.moreapps

import com.dradario.custompromos.helper.ConfigHelper

class GetMoreAppsFeatureUseCase(val configHelper: ConfigHelper)
