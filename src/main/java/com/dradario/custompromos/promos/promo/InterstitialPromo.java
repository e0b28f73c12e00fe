/*
 * An interstitial promo that only adds its own tag to the base interstitial behaviour.
 */
package com.dradario.custompromos.promos.promo;

import com.dradario.custompromos.promos.config.BasePromoConfig;

public class InterstitialPromo extends BaseInterstitialPromo {

    private static final String TAG = "InterstitialPromo";

    public InterstitialPromo(BasePromoConfig config) {
        super(config);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
