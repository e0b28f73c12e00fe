/*
 * Declares an interface whose implementers expose a string key.
 */
package com.dradario.custompromos

open interface Feature {
    val key: String
}
