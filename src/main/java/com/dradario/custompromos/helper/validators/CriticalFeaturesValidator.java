/*
 * Validates features-module output by answering PROPAGATE_ERROR whatever the provider or
 * dependencies hold, so every output checked by it is reported as an error and is never passed or
 * retried.
 */
package com.dradario.custompromos.helper.validators;

import com.dradario.RetryResult;
import com.dradario.custompromos.ModuleOutputValidator;
import com.dradario.custompromos.compat.modules.FeaturesProvider;
import com.dradario.custompromos.features.FeaturesDependencies;

public class CriticalFeaturesValidator extends ModuleOutputValidator<FeaturesProvider, FeaturesDependencies> {

    @Override
    public RetryResult validateOutput(FeaturesProvider featuresProvider, FeaturesDependencies dependencies) {
        return RetryResult.PROPAGATE_ERROR;
    }
}
