/*
 * Reads the segments object from the config and checks every segment against the user's data. It
 * returns a ConditionsProvider holding the names that matched, after reporting them to analytics.
 * Region checks use the server's Country-Code header when it is present and the device region
 * otherwise. mapDependencies builds this module's dependencies lazily from the upper provider.
 */
package com.dradario.custompromos.segments;

import com.dradario.custompromos.compat.modules.ConditionsProvider;
import com.dradario.custompromos.configure.ConfigurationProvider;
import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.logger.Analytics;
import com.dradario.custompromos.segments.conditions.ConditionParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class SegmentsModule extends com.dradario.custompromos.Module<ConfigurationProvider, ConditionsProvider, SegmentDependencies> {

    private final static String HEADER_COUNTRY_CODE = "Country-Code";

    private final static String TAG = "SegmentsModule";

    private final static String SEGMENTS_KEY = "segments";

    private List<String> handleSegments(JSONObject segments, ConfigurationProvider provider,
                                        SegmentDependencies dependencies) throws JSONException {
        return new ConditionParser(provider, dependencies).getCorrectConditionsFromJson(segments, getUserRegion(provider.getHeaders(), dependencies));
    }

    /**
     * Example: header Country-Code "DE" with device region "FR" gives "DE"; with no such header it
     * gives "FR".
     */
    private static String getUserRegion(Map<String, String> headers, SegmentDependencies dependencies) {
        // obtain region from headers
        String serverRegion = headers.get(HEADER_COUNTRY_CODE);

        if (serverRegion == null) {
            serverRegion = dependencies.getRegion();
        }

        return serverRegion;
    }

    @Override
    protected ConditionsProvider process(JSONObject config, SegmentDependencies dependencies,
                                         ConfigurationProvider provider) {
        // A missing segments key, or a segment value that isn't an object, throws JSONException,
        // and the module returns ConditionsProvider.EMPTY without sending analytics.
        try {
            List<String> conditions = handleSegments(config.getJSONObject(SEGMENTS_KEY), provider, dependencies);
            dependencies.getUpper().getLogger().d(TAG, "current segments : " + conditions);
            ConditionsProviderImpl conditionsProvider = new ConditionsProviderImpl(conditions);
            sendValidSegmentsToAnalytics(
                    dependencies.getUpper().getAnalytics(),
                    conditions
            );
            dependencies.getUpper().getLogger().d(TAG, "result : " + conditionsProvider);
            return conditionsProvider;
        } catch (JSONException e) {
            dependencies.getUpper().getLogger().e(TAG, "Can't find segments in config");
            return ConditionsProvider.EMPTY;
        }
    }

    @Override
    public Callable<SegmentDependencies> mapDependencies(final Callable<DependenciesProvider> provider) {
        return new Callable<SegmentDependencies>() {
            @Override
            public SegmentDependencies call() {
                try {
                    return new SegmentsDependenciesImpl(provider.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Each matched segment becomes a key with an empty value in one "segments" event; with no
     * matches an empty map is sent.
     */
    private void sendValidSegmentsToAnalytics(Analytics analytics, List<String> validSegments) {
        Map<String, String> params = new HashMap<>();
        for (String segment : validSegments) {
            params.put(segment, "");
        }
        analytics.send("segments", params);
    }
}
