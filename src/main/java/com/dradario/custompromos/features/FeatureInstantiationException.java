/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.dradario.custompromos.features;

public class FeatureInstantiationException extends Exception {

    public FeatureInstantiationException(String message) {
        super(message);
    }
}
