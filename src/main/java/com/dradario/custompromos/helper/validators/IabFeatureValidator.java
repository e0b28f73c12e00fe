/*
 * Checks the in-app purchase types delivered by the features module against the map cached in user
 * options. The output passes if the provider has no inapps feature, if the cached map equals the
 * feature's map, or if a cached map exists while the feature's map is null. In every other case
 * the feature's map is cached and a retry is requested.
 */
package com.dradario.custompromos.helper.validators;

import android.content.Context;
import android.util.Log;

import com.dradario.RetryResult;
import com.dradario.custompromos.ModuleOutputValidator;
import com.dradario.custompromos.compat.modules.FeaturesProvider;
import com.dradario.custompromos.compat.modules.features.InAppsDictionary;
import com.dradario.custompromos.features.FeaturesDependencies;
import com.dradario.custompromos.utils.UserOptionsUtil;

import java.util.Map;

public class IabFeatureValidator extends ModuleOutputValidator<FeaturesProvider, FeaturesDependencies> {

    public static final String INAPPS_FEATURE_KEY = "inapps";

    private static final String TAG = "IabFeatureValidator";

    @Override
    public RetryResult validateOutput(FeaturesProvider featuresProvider, FeaturesDependencies dependencies) {
        return isValid(featuresProvider, dependencies) ? RetryResult.PASS : RetryResult.NEED_TO_RETRY;
    }

    private boolean isValid(FeaturesProvider featuresProvider, FeaturesDependencies dependencies) {
        Context context = dependencies.getUpper().getContext();
        if (!featuresProvider.containsFeature(INAPPS_FEATURE_KEY)) {
            return true;
        }
        InAppsDictionary currentDictionary = featuresProvider.get(IabFeatureValidator.INAPPS_FEATURE_KEY).as(InAppsDictionary.class);

        Map<String, String> savedDictionary = UserOptionsUtil.getPurchaseTypesMap(context);

        if (savedDictionary != null) {
            Log.d(TAG, "savedDictionary : " + savedDictionary);
        } else {
            Log.d(TAG, "savedDictionary is null");

        }

        Map<String, String> current = currentDictionary.toMap();

        if (current != null) {
            Log.d(TAG, "currentDictionary from feature : " + current);
        } else {
            Log.d(TAG, "currentDictionary is null");
        }

        // Example: cached {a=b} with feature {a=b} passes. No cached map with feature {a=b} caches
        // it and returns false, so the first check with an inapps feature asks for one retry. With
        // no cached map and a null feature map, null is cached and a retry is still requested.
        if (savedDictionary != null && (savedDictionary.equals(current) || current == null)) {
            return true;
        }
        // Caching before returning false means a retry that receives the same map will match and
        // pass.
        UserOptionsUtil.cachePurchaseTypesMap(context, current);
        return false;
    }
}
