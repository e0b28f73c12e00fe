/*
 * Logger decorator that passes each call to the wrapped logger only when the configured LogLevel
 * allows that kind of message.
 */
package com.dradario.custompromos.compat;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.logger.Logger;

public class LoggerWithMode implements Logger {

    private ConfigManager.LogLevel mmMode;
    private Logger mmWrapped;

    public LoggerWithMode(ConfigManager.LogLevel mode, Logger wrapped) {
        mmMode = mode;
        mmWrapped = wrapped;
    }

    @Override
    public void d(String tag, String msg) {
        // Debug messages pass only when the mode is exactly DEBUG, while the other methods compare
        // ordinals.
        if (mmMode != ConfigManager.LogLevel.DEBUG) {
            return;
        }
        mmWrapped.d(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        // This passes when the mode's ordinal is at most VERBOSE's, meaning any level declared at
        // or before VERBOSE in LogLevel.
        if (mmMode.ordinal() > ConfigManager.LogLevel.VERBOSE.ordinal()) {
            return;
        }
        mmWrapped.v(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        // The rule is the same as for verbose messages, with ERROR as the limit; the Throwable
        // overload below uses the same check.
        if (mmMode.ordinal() > ConfigManager.LogLevel.ERROR.ordinal()) {
            return;
        }
        mmWrapped.e(tag, msg);
    }

    @Override
    public void e(String tag, Throwable t) {
        if (mmMode.ordinal() > ConfigManager.LogLevel.ERROR.ordinal()) {
            return;
        }
        mmWrapped.e(tag, t);
    }
}
