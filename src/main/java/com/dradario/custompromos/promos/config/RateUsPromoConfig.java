/*
 * Behaves exactly like SimpleAlertPromoConfig under its own type, adding no fields or methods.
 */
package com.dradario.custompromos.promos.config;

import com.dradario.custompromos.CounterFactory;

import org.json.JSONObject;

public class RateUsPromoConfig extends SimpleAlertPromoConfig {

    public RateUsPromoConfig(JSONObject original,
                             CounterFactory counterFactory) {
        super(original, counterFactory);
    }
}
