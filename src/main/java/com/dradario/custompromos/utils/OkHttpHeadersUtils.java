/*
 * Flattens OkHttp Headers into a map from name to value, sorted and compared ignoring case.
 */
package com.dradario.custompromos.utils;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;

public class OkHttpHeadersUtils {

    private OkHttpHeadersUtils() {}

    /**
     * Header names are matched ignoring case, as HTTP defines them ("ETag" is read as "Etag").
     */
    public static Map<String, String> transformToMap(Headers headers) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            // A repeated header keeps only its last value, so two Set-Cookie lines leave the
            // second.
            map.put(headers.name(i), headers.value(i));
        }
        return map;
    }
}
