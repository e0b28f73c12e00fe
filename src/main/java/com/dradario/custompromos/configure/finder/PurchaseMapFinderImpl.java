/*
 * Reads purchase descriptors from features.inapps.in_apps_set in a configuration JSON object and
 * returns them as a set. The list may be stored directly as an array or wrapped in an object under
 * value. Each element supplies product id, product type and in-app type strings, plus an optional
 * order. A JSONException is logged and stops parsing, so the caller gets whatever was collected
 * before the failure, possibly an empty set.
 */
package com.dradario.custompromos.configure.finder;

import com.dradario.custompromos.configure.PurchaseDescr;
import com.dradario.custompromos.logger.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseMapFinderImpl implements PurchaseDescrFinder {

    private static final String TAG = "PurchaseMapFinderImpl";

    private static final String INAPPS_SET = "in_apps_set";
    private static final String IN_APP_TYPE = "in_app_type";
    private static final String IN_APP_ORDER = "order";
    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_TYPE = "product_type";
    private static final String VALUE_KEY = "value";
    private static final String FEATURES_KEY = "features";
    private static final String INAPPS_KEY = "inapps";

    private final Logger mLogger;

    public PurchaseMapFinderImpl(Logger logger) {
        mLogger = logger;

    }

    @Override
    public Set<PurchaseDescr> findPurchaseSet(JSONObject configJson) {
        JSONObject inapps;
        JSONArray array;
        Set<PurchaseDescr> set = new HashSet<>();

        try {
            // features is required, because getJSONObject throws when it is missing, while inapps
            // is optional; a missing inapps returns an empty set without any log.
            inapps = configJson.getJSONObject(FEATURES_KEY)
                    .optJSONObject(INAPPS_KEY);
            if (inapps == null) {
                return set;
            }

            // The plain array form is tried first; otherwise an object holding the array under
            // value is expected, and the code throws if neither form is present.
            array = inapps.optJSONArray(INAPPS_SET);
            if (array == null) {
                array = inapps.getJSONObject(INAPPS_SET)
                        .getJSONArray(VALUE_KEY);
            }

            JSONObject json;
            for (int i = 0; i < array.length(); i++) {
                json = array.getJSONObject(i);
                final String sku = json.getString(PRODUCT_ID);
                final String productType = json.getString(PRODUCT_TYPE);
                final String inAppType = json.getString(IN_APP_TYPE);
                // An absent order falls back to the element's index, so the third element without
                // order gets 2; an explicit -1 is treated the same as an absent order.
                int order = json.optInt(IN_APP_ORDER, -1);
                if (order == -1) {
                    order = i;
                }

                set.add(new PurchaseDescr(sku, productType, inAppType, order));
            }

            mLogger.d(TAG, "set found : " + set);
        } catch (JSONException e) {
            mLogger.e(TAG, "caught exception : " + e);
        }
        return set;
    }
}
