/*
 * Maps a failure to a string resource ID for an error dialog, telling network errors, I/O errors
 * and all other throwables apart.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.dradario.beat.maker.star.dancing.rhythm.game.data.api.NetworkException
import com.dradario.beat.maker.star.dancing.rhythm.game.module.R
import java.io.IOException

fun getErrorMessage(t: Throwable): Int {
    return when (t) {
        is NetworkException -> {
            // A status code of 0 selects the connection message; any other code selects the pack
            // loading message.
            if (t.statusCode == 0) {
                R.string.error_dialog_check_internet_connection
            } else {
                R.string.error_dialog_pack_loading_message
            }
        }
        is IOException -> R.string.error_dialog_not_enough_space
        else -> R.string.error_dialog_unknown_error
    }
}
