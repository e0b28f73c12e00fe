/*
 * Wraps android.util.Log behind one shared threshold, level: each method writes only when the
 * level's code is at or below its own severity's code. At SILENT, errors skip Log and go to the
 * optional errorHandler. The tagless overloads use the "BMS" tag.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.base

import android.util.Log

object Logger2 {

    /**
     * With WARN (3), debug (2) is dropped while warn and error still log; the VERBOSE default lets
     * every call through.
     */
    internal var level: LogLevel = LogLevel.VERBOSE

    internal var errorHandler: ErrorHandler? = null

    fun debug(message: String) = debug("BMS", message)

    fun debug(tag: String, message: String) {
        if (level.code <= LogLevel.DEBUG.code) {
            Log.d(tag, message)
        }
    }

    fun warn(tag: String, message: String) {
        if (level.code <= LogLevel.WARN.code) {
            Log.w(tag, message)
        }
    }

    fun error(message: String, throwable: Throwable) {
        error("BMS", message, throwable)
    }

    fun error(tag: String, message: String, throwable: Throwable) {
        if (level.code <= LogLevel.ERROR.code) {
            Log.e(tag, message, throwable)
        } else if (level.code == LogLevel.SILENT.code) {
            // When silent, errors are only passed on to the handler
            errorHandler?.onError(throwable)
        }
    }

    enum class LogLevel(internal val code: Int) {
        VERBOSE(0),
        INFO(1),
        DEBUG(2),
        WARN(3),
        ERROR(4),
        SILENT(5)
    }

    interface ErrorHandler {
        fun onError(throwable: Throwable)
    }
}
