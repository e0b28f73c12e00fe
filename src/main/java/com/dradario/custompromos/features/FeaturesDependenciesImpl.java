/*
 * Pairs the top-level provider with a parser map, both stored as given. Creation is logged through
 * the parent's logger, so a null parent fails at construction.
 */
package com.dradario.custompromos.features;

import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.features.parsers.Parser;

import java.util.Map;

public class FeaturesDependenciesImpl implements FeaturesDependencies {

    private static final String TAG = "FeaturesDependenciesImp";

    private DependenciesProvider mParent;

    private Map<Class, Parser> mParsers;

    public FeaturesDependenciesImpl(DependenciesProvider parent, Map<Class, Parser> parsers) {
        mParent = parent;
        mParsers = parsers;
        mParent.getLogger().d(TAG, "created");
    }

    @Override
    public Map<Class, Parser> getParsers() {
        return mParsers;
    }

    @Override
    public DependenciesProvider getUpper() {
        return mParent;
    }
}
