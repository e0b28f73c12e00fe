/*
 * TimeValue that carries whatever millisecond count is passed in.
 */
package com.dradario.ads3

class MillisTimeValue(millis: Long) : TimeValue(millis)
