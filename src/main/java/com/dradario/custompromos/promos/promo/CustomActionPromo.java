/*
 * A custom-action promo whose show step only logs. The visible work happens in interceptors or
 * behaviours. Its details also carry the configured action name.
 */
package com.dradario.custompromos.promos.promo;

import android.app.Activity;
import android.util.Log;

import com.dradario.custompromos.PromoConstants;
import com.dradario.custompromos.promos.config.CustomActionConfig;

import java.util.Map;

public class CustomActionPromo extends BasePromo<CustomActionConfig> {

    private static final String TAG = "CustomActionPromo";

    public CustomActionPromo(CustomActionConfig config) {
        super(config);
    }

    @Override
    protected PromoDetails getDetails() {
        // Returns CustomActionDetails so that listeners reading the details also receive the
        // action name.
        return new CustomActionDetails(getPromoName(), getPromoType(), config.getActionName(), config.getAnalyticsParams());
    }

    @Override
    protected void handleShow(Activity activity, int impressionCount) {
        Log.d(TAG, "handleShow");
    }

    static public class CustomActionDetails extends PromoDetails {

        final private String action;

        public CustomActionDetails(String name, PromoConstants.PromoType type, String action, Map<String, String> analyticsParams) {
            super(name, type, analyticsParams);
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

}
