/*
 * Contract for receiving an Android Activity instance.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import android.app.Activity

interface ActivityCallback {
    fun onActivity(activity: Activity)
}
