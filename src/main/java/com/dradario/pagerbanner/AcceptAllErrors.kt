/*
 * Predicate over throwables whose test returns true for every error.
 */
package com.dradario.pagerbanner

import io.reactivex.functions.Predicate

internal object AcceptAllErrors : Predicate<Throwable> {
    override fun test(t: Throwable): Boolean = true
}
