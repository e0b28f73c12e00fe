/*
 * Generic in the request type T; the three calls read and change one unlocked state for each
 * request.
 */
package com.dradario.ads3.api

/**
 * Remembers which requests an ad has unlocked. isAvailable is true while a request is still locked.
 */
interface AdStateProvider<T> {
    fun markUnlocked(request: T)
    fun removeUnlock(request: T)
    fun isAvailable(request: T): Boolean
}
