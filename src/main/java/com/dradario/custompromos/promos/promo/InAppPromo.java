/*
 * Shows a graphics promo in InAppPromoActivity, adding close timing, touch area and close icon
 * settings from its in-app config to the standard extras.
 */
package com.dradario.custompromos.promos.promo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.promos.activities.InAppPromoActivity;
import com.dradario.custompromos.promos.cache.Precache;
import com.dradario.custompromos.promos.config.GraphicsPromoConfig;
import com.dradario.custompromos.promos.config.InAppPromoConfig;

public class InAppPromo extends GraphicsPromo {

    /**
     * Holds the same config passed to the parent, kept with its in-app type so the extra settings
     * can be read.
     */
    private InAppPromoConfig config;

    public InAppPromo(InAppPromoConfig config, Precache precache, ConfigManager.PromoOrientation promoOrientation) {
        super(config, precache, promoOrientation);
        this.config = config;
    }

    @Override
    protected Intent createIntent(GraphicsPromoConfig config, Activity activity) {
        // The in-app values come from this.config, not from the parameter.
        Intent intent = super.createIntent(config, activity);
        // getExtras returns a copy, so the additions take effect only because the bundle is copied
        // into the new intent below. The base intent always has extras, so the bundle is not null.
        Bundle bundle = intent.getExtras();
        bundle.putDouble(InAppPromoActivity.CLOSE_TIME_KEY, this.config.getCloseTime());
        bundle.putInt(InAppPromoActivity.TOUCH_AREA_KEY, this.config.getTouchArea());
        bundle.putBoolean(InAppPromoActivity.IS_CLOSE_ICON_FILLED_KEY, this.config.isCloseIconFilled());
        bundle.putInt(InAppPromoActivity.CLOSE_ICON_SIZE_KEY, this.config.getCloseIconSize());
        // Only the extras are reused; the base intent's target activity is discarded.
        Intent result = new Intent(activity, InAppPromoActivity.class);
        result.putExtras(bundle);
        return result;
    }
}
