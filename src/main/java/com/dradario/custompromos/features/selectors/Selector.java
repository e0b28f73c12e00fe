/*
 * Reads one element of an org.json JSONArray by index as a fixed type. Each of the five constants
 * delegates to the matching typed getter of JSONArray, which throws JSONException when the index
 * is out of range or the value can't be converted.
 */
package com.dradario.custompromos.features.selectors;

import org.json.JSONArray;
import org.json.JSONException;

public interface Selector<T> {
    Selector<Boolean> BOOLEAN_SELECTOR = new Selector<Boolean>() {
        @Override
        public Boolean get(JSONArray jsonArray, int i) throws JSONException {
            return jsonArray.getBoolean(i);
        }
    };
    Selector<Integer> INT_SELECTOR = new Selector<Integer>() {
        @Override
        public Integer get(JSONArray jsonArray, int i) throws JSONException {
            return jsonArray.getInt(i);
        }
    };
    Selector<Double> DOUBLE_SELECTOR = new Selector<Double>() {
        @Override
        public Double get(JSONArray jsonArray, int i) throws JSONException {
            return jsonArray.getDouble(i);
        }
    };
    Selector<String> STRING_SELECTOR = new Selector<String>() {
        @Override
        public String get(JSONArray jsonArray, int i) throws JSONException {
            return jsonArray.getString(i);
        }
    };
    Selector<Long> LONG_SELECTOR = new Selector<Long>() {
        @Override
        public Long get(JSONArray jsonArray, int i) throws JSONException {
            return jsonArray.getLong(i);
        }
    };

    /**
     * Implementations read position i of jsonArray, so a caller can pick the conversion once and
     * reuse it for every index of an array.
     */
    T get(JSONArray jsonArray, int i) throws JSONException;
}
