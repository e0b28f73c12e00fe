/*
 * Unchecked exception that carries an HTTP status code and appends it to the message text it
 * reports.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.api

class NetworkException @JvmOverloads constructor(
    @JvmField val statusCode: Int,
    message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause) {

    override val message: String
        get() = super.message + ". Response status code: $statusCode"

}
