/*
 * Pairs an activity with the lifecycle state it just reached; the activity is held weakly, so a
 * stored event never keeps it alive.
 */
package com.dradario.custompromos.rxbinding;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Activity state data
 */

public class ActivityState {

    public enum State {
        CREATED,
        RESUMED,
        PAUSED,
        DESTROYED
    }

    public final WeakReference<Activity> activity;
    public final State state;

    public ActivityState(Activity activity, State state) {
        this.activity = new WeakReference<>(activity);
        this.state = state;
    }
}
