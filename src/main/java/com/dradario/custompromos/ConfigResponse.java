/*
 * Immutable result of one config fetch: source, response headers, raw JSON text or an error. The
 * factories check the text by parsing it once. Null input or a parse failure becomes an error
 * response instead of a thrown exception, so callers always get an object to test with hasError.
 */
package com.dradario.custompromos;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of response from config
 */
public class ConfigResponse {

    /**
     * Supported sources
     */
    public enum Source {
        NETWORK, CACHE, DEFAULT
    }

    /**
     * Headers
     */
    private final Map<String, String> headers;

    /**
     * Type of source
     */
    private final Source source;

    /**
     * JSON as String
     */
    private final String json;

    /**
     * Possible error
     */
    private final Exception error;

    /**
     * Validating data and creating response from network
     */
    public static ConfigResponse fromNetwork(Map<String, String> headers, String json) {
        // Network responses keep their headers so that callers can read values such as the ETag.
        return ConfigResponse.validateAndCreate(ConfigResponse.Source.NETWORK, headers, json);
    }

    /**
     * Create default response
     */
    public static ConfigResponse takeDefault(String json) {
        //noinspection unchecked
        return ConfigResponse.validateAndCreate(ConfigResponse.Source.DEFAULT, Collections.emptyMap(), json);
    }

    /**
     * Validating data and returning ConfigResponse object
     */
    private static ConfigResponse validateAndCreate(ConfigResponse.Source source, Map<String, String> headers, String json) {
        // Null headers or JSON give an error response carrying IllegalArgumentException, tagged
        // with the requested source.
        if (headers == null || json == null) {
            return ConfigResponse.withError(source, new IllegalArgumentException("provider and json can't be null!!"));
        }

        try {
            // Parsed only as a check; the parsed object is discarded and the original text is
            // kept.
            new JSONObject(json);
        } catch (JSONException ex) {
            return ConfigResponse.withError(source, ex);
        }

        return new ConfigResponse(source, headers, json, null);
    }

    /**
     * Response with error
     */
    public static ConfigResponse withError(ConfigResponse.Source source, Exception error) {
        // Error responses have null headers and JSON, so getHeaders returns null for them.
        return new ConfigResponse(source, null, null, error);
    }

    private ConfigResponse(ConfigResponse.Source source, Map<String, String> headers, String json, Exception error) {
        this.source = source;
        this.headers = headers;
        this.json = json;
        this.error = error;
    }

    /**
     * Creating copy with another source
     */
    public ConfigResponse copyWithSource(ConfigResponse.Source source) {
        // The new object shares this response's header map reference, JSON text and error; only
        // the source differs.
        return new ConfigResponse(source, this.headers, this.json, this.error);
    }

    /**
     * Getting headers
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Getting source
     */
    public ConfigResponse.Source getSource() {
        return this.source;
    }

    /**
     * State of checking that response has problem
     */
    public boolean hasError() {
        if (error != null) {
            return true;
        }
        // A response without JSON counts as failed even when no exception was recorded.
        return json == null;
    }

    /**
     * Error
     */
    public Exception getError() {
        return error;
    }

    /**
     * Getting json
     */
    public JSONObject getJSON() {
        try {
            // Parses the text again on every call and returns a new JSONObject each time.
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException("json is invalid");
        }
    }

}
