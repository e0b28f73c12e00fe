/*
 * Picks a Selector for a requested element type. primitiveSelector maps a class to one of the
 * shared Selector constants. customSelectorFor wraps a CustomParser so that each element is read
 * as a JSONObject and handed to the parser to build a T.
 */
package com.dradario.custompromos.features.selectors;

import com.dradario.custompromos.features.parsers.CustomParser;
import com.google.gson.internal.Primitives;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectorUtils {


    @SuppressWarnings("unchecked")
    public static <T> Selector<T> primitiveSelector(Class<T> clazz) {
        // The checks below compare only against wrapper classes, so a primitive class goes through
        // Primitives.wrap first.
        if (clazz.isPrimitive()) {
            clazz = Primitives.wrap(clazz);
        }
        if (clazz == Boolean.class) {
            return (Selector<T>) Selector.BOOLEAN_SELECTOR;
        } else if (clazz == Integer.class) {
            return (Selector<T>) Selector.INT_SELECTOR;
        } else if (clazz == Long.class) {
            return (Selector<T>) Selector.LONG_SELECTOR;
        } else if (clazz == String.class) {
            return (Selector<T>) Selector.STRING_SELECTOR;
        } else if (clazz == Double.class) {
            return (Selector<T>) Selector.DOUBLE_SELECTOR;
        }
        // Any other class, such as Float or Short, gets null, so callers must check the result
        // before calling get on it.
        return null;
    }

    public static <T> Selector<T> customSelectorFor(final CustomParser<T> parser) {
        return new Selector<T>() {
            @Override
            public T get(JSONArray jsonArray, int i) throws JSONException {
                // A null parser yields null for every index without touching the array, so no
                // JSONException is raised even for an index out of range.
                if (parser == null) {
                    return null;
                }
                // Throws JSONException when the element at i is not a JSON object.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                return parser.instantiate(jsonObject);
            }
        };
    }
}
