package com.dradario.ads3

import java.util.concurrent.TimeUnit

/**
 * A finite duration given in seconds; millis holds it in milliseconds.
 */
class SecondsTimeValue(seconds: Long) : TimeValue(TimeUnit.SECONDS.toMillis(seconds))
