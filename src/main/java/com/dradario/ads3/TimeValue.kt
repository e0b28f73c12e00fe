/*
 * Sealed base that holds a millis count, exposed to Java as a plain field through JvmField.
 */
package com.dradario.ads3

sealed class TimeValue(@JvmField val millis: Long)
