/*
 * A promo whose show step only writes a debug log line, whatever the activity or impression count;
 * the config goes to the base class unchanged.
 */
package com.dradario.custompromos.promos.promo;

import android.app.Activity;
import android.util.Log;

import com.dradario.custompromos.promos.config.RateUsPromoConfig;

public class RateUsPromo extends BasePromo<RateUsPromoConfig> {

    private static final String TAG = "InterstitialPromo";

    public RateUsPromo(RateUsPromoConfig config) {
        super(config);
    }

    @Override
    protected void handleShow(Activity activity, int impressionCount) {
        Log.d(TAG, "handleShow");
    }
}
