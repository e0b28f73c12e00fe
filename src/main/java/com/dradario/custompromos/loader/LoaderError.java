/*
 * Checked exception carrying a loader failure's response body and numeric error code, with no
 * message set.
 */
package com.dradario.custompromos.loader;

public class LoaderError extends Exception {
    public final String errorBody;
    public final int errorCode;

    public LoaderError(String errorBody, int errorCode) {
        this.errorBody = errorBody;
        this.errorCode = errorCode;
    }
}
