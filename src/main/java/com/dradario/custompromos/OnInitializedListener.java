package com.dradario.custompromos;

/**
 * Listener for CustomPromos initialization.
 */

public interface OnInitializedListener {
    /**
     * Initialization reports success and failure through separate callbacks.
     */
    void onInitializeSuccessful();

    void onInitializeFailed();
}
