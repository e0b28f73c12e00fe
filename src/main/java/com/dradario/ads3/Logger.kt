/*
 * Messages go to Android's info log only while enabled is true; disable sets it false.
 */
package com.dradario.ads3

import android.util.Log

object Logger {
    /**
     * Private and only ever set to false, so log never writes.
     */
    private var enabled = false

    fun disable() {
        enabled = false
    }

    fun log(tag: String, msg: String) {
        if (enabled) {
            Log.i(tag, msg)
        }
    }
}
