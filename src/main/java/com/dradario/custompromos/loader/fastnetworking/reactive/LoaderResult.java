/*
 * Immutable holder for one HTTP outcome; null headers become an empty read-only map, and body is
 * null for non-200 results.
 */
package com.dradario.custompromos.loader.fastnetworking.reactive;

import java.util.Collections;
import java.util.Map;

public class LoaderResult {
    public final int code;
    public final Map<String, String> headers;
    public final String body;

    public LoaderResult(int code, Map<String, String> headers, String body) {
        this.code = code;
        this.headers = (headers != null) ? Collections.unmodifiableMap(headers) : Collections.<String, String>emptyMap();
        this.body = body;
    }

}
