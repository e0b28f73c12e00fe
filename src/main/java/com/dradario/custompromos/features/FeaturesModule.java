/*
 * Turns the features section of a configuration JSON object into a FeaturesProvider, using the
 * valid conditions from the upstream conditions provider. process builds a FeaturesProviderImpl
 * from the features object, the parser map and the logger. It falls back to FeaturesProvider.EMPTY
 * on a JSONException. mapDependencies delays building FeaturesDependenciesImpl until the returned
 * Callable runs, and then hands it this module's parser map.
 */
package com.dradario.custompromos.features;

import com.dradario.custompromos.Module;
import com.dradario.custompromos.compat.modules.ConditionsProvider;
import com.dradario.custompromos.compat.modules.FeaturesProvider;
import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.features.parsers.Parser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesModule extends Module<ConditionsProvider, FeaturesProvider, FeaturesDependencies> {

    private static final String TAG = "FeaturesModule";

    private static final String JSON_KEY = "features";

    /**
     * The same map instance goes to every FeaturesDependenciesImpl this module creates, so parsers
     * added to it by one user are visible to the others.
     */
    private Map<Class, Parser> mParsers;

    public FeaturesModule() {
        this(new HashMap<Class, Parser>());
    }

    public FeaturesModule(Map<Class, Parser> parsers) {
        mParsers = parsers;
    }

    @Override
    protected FeaturesProvider process(
            JSONObject input,
            FeaturesDependencies featuresDeps,
            ConditionsProvider conditionsProvider) {
        // Starting from EMPTY means a JSONException anywhere in this block, such as a missing
        // features key, yields an empty provider instead of an error.
        FeaturesProvider featuresProvider = FeaturesProvider.EMPTY;
        try {
            featuresProvider = new FeaturesProviderImpl(
                    input.getJSONObject(JSON_KEY),
                    conditionsProvider.getValidConditions(),
                    featuresDeps.getParsers(),
                    featuresDeps.getUpper()
                            .getLogger()
            );
            featuresDeps
                    .getUpper()
                    .getLogger()
                    .d(TAG, "result : " + featuresProvider);
        } catch (JSONException e) {
            featuresDeps
                    .getUpper()
                    .getLogger()
                    .e(TAG, "Can't find features");
        }
        return featuresProvider;
    }

    @Override
    public Callable<FeaturesDependencies> mapDependencies(final Callable<DependenciesProvider> dependenciesProvider) {
        return new Callable<FeaturesDependencies>() {
            @Override
            public FeaturesDependencies call() {
                try {
                    return new FeaturesDependenciesImpl(
                            dependenciesProvider.call(), mParsers
                    );
                } catch (Exception e) {
                    // call() is declared without a throws clause, so any exception from the parent
                    // Callable is wrapped in a RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
