/*
 * ActivityCallback that ignores the activity it is given.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import android.app.Activity

class NoOpActivityCallback : ActivityCallback {
    override fun onActivity(activity: Activity) {}
}
