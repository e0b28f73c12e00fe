/*
 * Failure reasons passed to listener callbacks, each carrying a short string code.
 */
package com.dradario.ads2;

public enum AdvtError {
    UNKNOWN_ERROR(""),
    INTERNAL_ERROR("internal"),
    REQUEST_ERROR("request"),
    NETWORK_ERROR("network"),
    NO_FILL("no_fill"),
    NOT_ACTIVE("not_active");

    public final String code;

    AdvtError(String code) {
        this.code = code;
    }
}
