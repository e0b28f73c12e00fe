/*
 * Collects product ids from features.premium_pack of a configuration JSON object, merging the
 * original_product_id and product_id entries into one set so duplicates collapse. Each entry may
 * be a single string or an array of objects whose value holds the id. A JSONException is logged
 * and leaves the set with whatever was added before it.
 */
package com.dradario.custompromos.configure.finder;

import com.dradario.custompromos.logger.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuFinderImpl implements SkuFinder {

    private static final String TAG = "SkuFinderImpl";

    private static final String FEATURES_KEY = "features";
    private static final String PREMIUM_PACK = "premium_pack";
    private static final String ORIGIN_PRODUCT_ID = "original_product_id";
    private static final String PRODUCT_ID = "product_id";
    private static final String VALUE_KEY = "value";

    private Logger mLogger;

    public SkuFinderImpl(Logger logger) {
        mLogger = logger;
    }

    @Override
    public Set<String> findSkus(JSONObject configJson) {
        Set<String> set = new HashSet<>();

        try {
            final JSONObject premiumPack = configJson.getJSONObject(FEATURES_KEY)
                    .getJSONObject(PREMIUM_PACK);
            // original_product_id is read first, so if it is missing or malformed the exception
            // also skips product_id, and an empty set is returned.
            set.addAll(getSkus(premiumPack, ORIGIN_PRODUCT_ID));
            set.addAll(getSkus(premiumPack, PRODUCT_ID));
            mLogger.d(TAG, "sku found : " + set);
        } catch (JSONException e) {
            mLogger.e(TAG, "caught exception : " + e);
        }
        return set;
    }

    private Set<String> getSkus(JSONObject json, String key) throws JSONException {
        Set<String> skus = new HashSet<>();
        // optJSONArray gives null when the key holds a string or is absent; getString then reads
        // the single id or throws for a missing key.
        final JSONArray skusArray = json.optJSONArray(key);
        if (skusArray == null) {
            skus.add(json.getString(key));
        } else {
            for (int i = 0; i < skusArray.length(); i++) {
                skus.add(skusArray.getJSONObject(i)
                        .getString(VALUE_KEY));
            }
        }
        return skus;
    }
}
