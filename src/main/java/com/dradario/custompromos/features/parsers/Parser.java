/*
 * Defines a one-method reader that pulls a typed value from a JSON object by key, plus shared
 * ready-made instances for common types. The built-in readers signal a missing or unconvertible
 * key with JSONException, which UnresolvedFeature.get takes as the cue to try the segmented form
 * of a field.
 */
package com.dradario.custompromos.features.parsers;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {

    /**
     * getInt in org.json also accepts numeric strings and truncates decimals.
     */
    Parser<Integer> INT_PARSER = new Parser<Integer>() {
        @Override public final Integer call(JSONObject json, String key) throws JSONException {
            return json.getInt(key);
        }
    };

    /**
     * A plain string is returned as is. An object is read as a locale map, tried as lang-rCOUNTRY,
     * then lang, then "en". Example: under the default locale fr_CA the keys tried are "fr-rCA",
     * "fr", "en". Any other value type, or no matching key, throws.
     */
    Parser<String> STRING_PARSER = new Parser<String>() {

        protected static final String DEFAULT_LOCALE = "en";

        @Override public final String call(JSONObject json, String key) throws JSONException {
            Object result = json.get(key);
            if (result instanceof String) {
                return (String)result;
            } else if (result instanceof JSONObject) {
                String lang = Locale.getDefault().getLanguage();
                String country = Locale.getDefault().getCountry();
                String regionKey = lang + ParserUtils.REGION_PREFIX + country;
                JSONObject localeValues = (JSONObject)result;
                String value = optString(localeValues, regionKey);
                if (value == null) {
                    value = optString(localeValues, lang);
                }
                if (value == null) {
                    value = optString(localeValues, DEFAULT_LOCALE);
                }
                if (value != null) {
                    return value;
                }
            }
            throw new JSONException("can't find string for key " + key);
        }

        // Accepts only actual string values, unlike JSONObject.optString, which would stringify
        // numbers or arrays.
        private String optString(JSONObject object, String langKey) {
            Object o = object.opt(langKey);
            if (o instanceof String) {
                return (String)o;
            }
            return null;
        }
    };

    Parser<Boolean> BOOL_PARSER = new Parser<Boolean>() {
        @Override public final Boolean call(JSONObject json, String key) throws JSONException {
            return json.getBoolean(key);
        }
    };

    Parser<Double> DOUBLE_PARSER = new Parser<Double>() {
        @Override public final Double call(JSONObject json, String key) throws JSONException {
            return json.getDouble(key);
        }
    };

    Parser<Long> LONG_PARSER = new Parser<Long>() {
        @Override public final Long call(JSONObject json, String key) throws JSONException {
            return json.getLong(key);
        }
    };

    Parser<Float> FLOAT_PARSER = new Parser<Float>() {
        @Override public final Float call(JSONObject json, String key) throws JSONException {
            // Narrows via floatValue, e.g. the double 0.1 becomes 0.1f.
            return ((Number)json.get(key)).floatValue();
        }
    };

    /**
     * Implementations throw JSONException when the key can't yield a T.
     */
    T call(JSONObject json, String key) throws JSONException;
}
