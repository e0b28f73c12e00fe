/*
 * Base for parsers of nested objects: call fetches the object under the key, throwing if it is
 * missing or not an object, and passes it to instantiate.
 */
package com.dradario.custompromos.features.parsers;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomParser<T> implements Parser<T> {

    @Override public T call(JSONObject json, String key) throws JSONException {
        return instantiate(json.getJSONObject(key));
    }

    public abstract T instantiate(JSONObject data) throws JSONException;
}
