/*
 * Unchecked library exception, with or without a message.
 */
package com.dradario.inapplibrary

open class IaException : RuntimeException {

    constructor(message: String) : super(message)
    constructor() : super()

}
