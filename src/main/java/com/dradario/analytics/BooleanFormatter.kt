/*
 * Encodes a Boolean as the "1"/"0" flag strings used in event parameters.
 */
package com.dradario.analytics

fun Boolean.toFlag(): String = if (this) "1" else "0"
