/*
 * Logging abstraction with debug, verbose and error levels. DEFAULT_ANDROID_IMPL passes each call
 * on to android.util.Log with the same tag and message.
 */
package com.dradario.custompromos.logger;

import android.util.Log;

public interface Logger {

    Logger DEFAULT_ANDROID_IMPL = new Logger() {

        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void v(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void e(String tag, Throwable throwable) {
            // The throwable is string-concatenated, so only its toString (class name and message)
            // is logged and the stack trace is lost.
            Log.e(tag, "Throwable = " + throwable);
        }
    };

    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, Throwable throwable);

    void v(String tag, String msg);
}
