/*
 * Alert promo driven by a cross-promo config; the private cast accessor holds because the only
 * constructor accepts that config type.
 */
package com.dradario.custompromos.promos.promo;

import com.dradario.custompromos.promos.config.SimpleCrossPromoConfig;

public class SimpleCrossPromo  extends SimpleAlertPromo {

    public SimpleCrossPromo(SimpleCrossPromoConfig config) {
        super(config);
    }

    private SimpleCrossPromoConfig getConfig() {
        return (SimpleCrossPromoConfig) config;
    }
}
