/*
 * complete and abort are final, since Kotlin members are final by default, and only forward to the
 * subclass's onSuccess and onFailure.
 */
package com.dradario.ads3.api

/**
 * One unlock request's outcome: complete() when the item is unlocked, abort() when it is not.
 */
abstract class UnlockTask {
    abstract fun onSuccess()
    abstract fun onFailure()

    fun complete() = onSuccess()

    fun abort() = onFailure()
}
