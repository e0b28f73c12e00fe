/*
 * Feature model for a comma-separated promotions string and a session timeout in minutes. Both
 * fields are optional and have defaults.
 */
package com.dradario.custompromos.compat.modules.features;

import android.text.TextUtils;

import com.dradario.custompromos.annotations.FeatureField;
import com.dradario.custompromos.annotations.Optional;

public class ActivePromos {

    private static final int DEFAULT_SESSION_TIMEOUT = 10;

    @FeatureField("promotions") @Optional
    private String mPromos = "";
    @FeatureField("sessionTimeout") @Optional
    private Integer mSessionTimeoutMinutes = DEFAULT_SESSION_TIMEOUT;

    /**
     * For "a,b" this gives ["a","b"], and null or empty gives an empty array; split drops trailing
     * empty items, so "a," gives one item.
     */
    public String[] getPromotions() {
        if (TextUtils.isEmpty(mPromos)) {
            return new String[0];
        }
        String[] arr = mPromos.split(",");
        return arr == null ? new String[0] : arr;
    }

    public int getSessionTimeout() {
        // Auto-unboxing throws NullPointerException if the field was set to null.
        return mSessionTimeoutMinutes;
    }

}
