/*
 * Three outcomes a retry check can report: pass, retry, or propagate.
 */
package com.dradario;

public enum RetryResult {
    PASS,
    NEED_TO_RETRY,
    PROPAGATE_ERROR
}
