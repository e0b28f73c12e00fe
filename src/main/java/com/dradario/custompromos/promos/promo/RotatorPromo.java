package com.dradario.custompromos.promos.promo;

import android.app.Activity;

import com.dradario.custompromos.promos.config.RotatorPromoConfig;

public class RotatorPromo<T extends RotatorPromoConfig> extends BasePromo<T> {


    RotatorPromo(T config) {
        super(config);
    }

    /**
     * Each show asks the config to update its index from the given impression count, before any
     * subclass reads content from that config.
     */
    @Override
    protected void handleShow(Activity activity, int impressionCount) {
        config.updateIndex(impressionCount);
    }
}
