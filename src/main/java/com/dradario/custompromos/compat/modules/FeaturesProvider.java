/*
 * Contract for looking up features by string: a membership test, a fetch of one UnresolvedFeature,
 * and a set of feature names for a given string.
 */
package com.dradario.custompromos.compat.modules;

import com.dradario.custompromos.features.UnresolvedFeature;

import java.util.Set;

public interface FeaturesProvider {

    boolean containsFeature(String feature);

    UnresolvedFeature get(String feature);

    Set<String> getAllFeaturesContains(String feature);

    /**
     * EMPTY reports no feature, and both get and getAllFeaturesContains return null rather than an
     * empty result, so callers must check for null.
     */
    FeaturesProvider EMPTY = new FeaturesProvider() {
        @Override
        public final boolean containsFeature(String feature) {
            return false;
        }

        @Override
        public final UnresolvedFeature get(String feature) {
            return null;
        }

        @Override
        public final Set<String> getAllFeaturesContains(String feature) {
            return null;
        }
    };
}
