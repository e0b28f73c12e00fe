/*
 * Serves features from one JSON object whose top-level keys are feature names, each mapped to a
 * nested object. Lookups never modify the stored JSON. Every UnresolvedFeature handed out shares
 * this provider's segment list and the single resolver built once in the constructor from the
 * parser map and logger.
 */
package com.dradario.custompromos.features;

import com.dradario.custompromos.compat.modules.FeaturesProvider;
import com.dradario.custompromos.features.parsers.Parser;
import com.dradario.custompromos.logger.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesProviderImpl implements FeaturesProvider {

    private JSONObject mJson;
    private List<String> mSegments;
    private AnnotatedStateResolver mResolver;
    private Logger mLogger;

    public FeaturesProviderImpl(JSONObject json, List<String> segments, Map<Class, Parser> parserMap,
            Logger logger) {
        mJson = json;
        mSegments = segments;
        mLogger = logger;
        mResolver = new AnnotatedStateResolver(parserMap, logger);
    }

    /**
     * True only when the key holds a JSON object; getJSONObject also throws for a key holding a
     * string or number, so such entries report false as well.
     */
    @Override public boolean containsFeature(String featureName) {
        boolean contains = true;
        try {
            mJson.getJSONObject(featureName);
        } catch (JSONException e) {
            contains = false;
        }
        return contains;
    }

    private UnresolvedFeature instantiate(JSONObject json) {
        return new UnresolvedFeature(json, mSegments, mResolver);
    }

    /**
     * Uses optJSONObject so a missing or non-object entry yields null instead of an exception.
     */
    @Override public UnresolvedFeature get(String featureName) {
        JSONObject jsonObject = mJson.optJSONObject(featureName);
        if (jsonObject == null) {
            return null;
        }
        return instantiate(jsonObject);
    }

    /**
     * Collects the names of features whose object has containsKey at all, including an explicit
     * JSON null, since opt returns JSONObject.NULL rather than null for that. Non-object entries
     * are skipped. Example: {"a":{"x":1},"b":{"y":2},"c":3} with "x" gives {"a"}.
     */
    @Override public Set<String> getAllFeaturesContains(String containsKey) {
        Set<String> keys = new HashSet<>();
        Iterator<String> keyIterator = mJson.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            try {
                if (mJson.get(key) instanceof JSONObject) {
                    JSONObject obj = mJson.getJSONObject(key);
                    if (obj.opt(containsKey) != null) {
                        keys.add(key);
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed, and the loop moves on to the next key.
                e.printStackTrace();
            }
        }
        return keys;
    }
}
