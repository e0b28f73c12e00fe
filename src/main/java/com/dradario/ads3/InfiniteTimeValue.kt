/*
 * Singleton TimeValue whose millis is fixed at -1L.
 */
package com.dradario.ads3

object InfiniteTimeValue : TimeValue(-1L)
