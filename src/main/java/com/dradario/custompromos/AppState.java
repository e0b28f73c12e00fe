package com.dradario.custompromos;

/**
 * Constants that represent application state
 */
public enum AppState {
    /**
     * Just two values: the app is either in the background or in the foreground.
     */
    BACKGROUND,
    FOREGROUND
}
