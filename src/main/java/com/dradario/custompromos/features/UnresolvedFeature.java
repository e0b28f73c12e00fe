/*
 * Holds one feature's JSON and turns it into a typed state object. as() builds the target through
 * its no-argument constructor and hands it, together with this feature, to the resolver. get() is
 * the per-field read. It first parses the field as a plain value. If that throws, it treats the
 * field as segmented: an object, or an array of objects, each carrying "value" and optional
 * "segments". It then picks the entry that matches one of the provider's current segments, falling
 * back to an entry with no segments.
 */
package com.dradario.custompromos.features;

import com.dradario.custompromos.features.parsers.Parser;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.utils.Functional;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnresolvedFeature {

    private static final String SEGMENTS = "segments";
    private static final String VALUE_KEY = "value";
    private static final String TAG = "UnresolvedFeature";

    private JSONObject mJson;
    private List<String> mValidSegments;
    private FeatureStateResolver mResolver;

    UnresolvedFeature(JSONObject json, List<String> segments, FeatureStateResolver resolver) {
        mJson = json;
        mValidSegments = segments;
        mResolver = resolver;
    }

    private static JSONArray from(JSONObject object) {
        JSONArray array = new JSONArray();
        array.put(object);
        return array;
    }

    private static boolean checkSegments(List<String> currentSegments, List<String> segmentedValues) {
        for (String value : segmentedValues) {
            if (currentSegments.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The constructor may be private because setAccessible is applied. Every reflection failure
     * surfaces as IllegalArgumentException. The resolver fills the fresh instance in place before
     * it is returned.
     */
    public final <T> T as(Class<T> tClass) {
        try {
            Constructor<T> constructor = tClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            final T state = constructor.newInstance();
            mResolver.resolveState(state, this);
            return state;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Invalid data class. Can't find constructor without params");
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Invalid data class. Illegal access to constructor");
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Invalid data class. Can't instantiate feature");
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Invalid data class. " + e.getMessage());
        }
    }

    /**
     * Example with INT_PARSER and the field {"value":5,"segments":["beta"]}: getInt throws on the
     * object, so the segmented path runs and yields 5 if "beta" is a current segment. An error
     * Optional is returned only when the field is neither plain-parseable nor an object or array.
     */
    final <T> Functional.Optional<T> get(String fieldName, Parser<T> parser, String stateName, Logger logger) {
        T value;
        try {
            value = parser.call(mJson, fieldName);
        } catch (JSONException e) {
            SegmentedField<T> segmentedField;
            try {
                segmentedField = getSegmented(fieldName, parser, stateName);
                value = segmentedField.getValue(logger);
            } catch (JSONException e1) {
                return Functional.Optional.error(e1);
            }
        }
        return Functional.Optional.opt(value);
    }

    private <T> SegmentedField<T> getSegmented(String fieldName, Parser<T> parser, String stateName) throws
            JSONException {
        // The array form is tried first. A lone object is wrapped into a one-element array, so
        // both shapes go through the same selection.
        JSONArray valuesArray = mJson.optJSONArray(fieldName);
        if (valuesArray == null) {
            JSONObject object = mJson.optJSONObject(fieldName);
            if (object == null) {
                throw new JSONException("Can't find value in class " + stateName +
                        " for field with name: " + fieldName);
            }
            valuesArray = from(object);
        }
        return new SegmentedField<>(valuesArray, parser);
    }

    /**
     * Non-static inner class, so selection can read the outer mValidSegments.
     */
    class SegmentedField<T> {

        private Parser<T> mParser;
        private Functional.Optional<JSONObject> mValid;

        SegmentedField(JSONArray values, Parser<T> parser) {
            mParser = parser;
            // The entry is chosen once, at construction; getValue only parses it.
            mValid = getValid(values);
        }

        SegmentedField(JSONObject value, Parser<T> parser) {
            this(from(value), parser);
        }

        /**
         * Scans entries in order. The first entry whose segments intersect the current ones wins
         * at once. Entries without segments are defaults, and the last such entry seen is kept. A
         * non-object element ends the scan early. Example:
         * [{"value":1},{"value":2,"segments":["beta"]}] picks the second entry with current
         * segments ["beta"] and the first with ["alpha"]. With no match and no default, an error
         * Optional is returned.
         */
        private Functional.Optional<JSONObject> getValid(JSONArray values) {
            JSONObject defaultValue = null;
            for (int i = 0; i < values.length(); i++) {
                JSONObject value = values.optJSONObject(i);
                if (value == null) {
                    break;
                }
                List<String> segments = getSegments(value);
                if (segments.isEmpty()) {
                    defaultValue = value;
                } else if (checkSegments(mValidSegments, segments)) {
                    return Functional.Optional.opt(value);
                }
            }
            return defaultValue == null ? Functional.Optional.<JSONObject>error(new IllegalStateException(
                    "can't find default value for segmented value")) : Functional.Optional.opt(defaultValue);
        }

        /**
         * "segments" may be a single string or an array of strings. When it is absent the list
         * stays empty, which marks the entry as the default.
         */
        private List<String> getSegments(JSONObject object) {
            List<String> segments = new ArrayList<>();
            // optString would stringify an array, so only take a real string here
            Object rawSegments = object.opt(SEGMENTS);
            String singleSegment = rawSegments instanceof String ? (String)rawSegments : null;
            if (singleSegment != null) {
                segments.add(singleSegment);
            } else {
                JSONArray segmentsArray = object.optJSONArray(SEGMENTS);
                if (segmentsArray == null) {
                    return segments;
                }
                for (int i = 0; i < segmentsArray.length(); i++) {
                    String segment = segmentsArray.optString(i);
                    if (segment != null) {
                        segments.add(segment);
                    }
                }
            }
            return segments;
        }

        /**
         * Parses "value" from the chosen entry. On JSONException the message is logged and null is
         * returned, so an unparseable segmented value does not propagate an exception.
         */
        public T getValue(Logger logger) {
            T value;
            try {
                value = mParser.call(mValid.get(), VALUE_KEY);
            } catch (JSONException e) {
                logger.e(TAG, e.getMessage());
                value = null;
            }
            return value;
        }
    }
}
