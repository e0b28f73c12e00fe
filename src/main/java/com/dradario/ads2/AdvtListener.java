/*
 * Base callback set for ad events. Every method is a no-op apart from an optional debug log line
 * tagged "Ads" with the ad's class name, plus the error for failures. Subclasses override only the
 * events they need. They call super to keep that logging. The debug flag is per instance and
 * starts off.
 */
package com.dradario.ads2;

import android.util.Log;

/**
 * Listens ACTUAL advertising callbacks
 */
public abstract class AdvtListener {

    private boolean debug = false;

    public void onAdLoaded(Advt advt) {
        if (debug) {
            Log.d("Ads", advt.getClass().getSimpleName() + " onAdLoaded");
        }
    }

    public void onAdFailedToLoad(Advt advt, AdvtError error) {
        if (debug) {
            Log.d("Ads", advt.getClass().getSimpleName() + " onAdFailedToLoad , error: " + error);
        }
    }

    public void onAdOpened(Advt advt) {
        if (debug) {
            Log.d("Ads", advt.getClass().getSimpleName() + " onAdOpened");
        }
    }

    public void onAdClosed(Advt advt) {
        if (debug) {
            Log.d("Ads", advt.getClass().getSimpleName() + " onAdClosed");
        }
    }

    public void onAdFailedToShow(Advt advt, AdvtError error) {
        if (debug) {
            Log.d("Ads", advt.getClass().getSimpleName() + " onAdFailedToShow , error: " + error);
        }
    }

    public void onAdClicked(Advt advt) {
        if (debug) {
            Log.d("Ads", advt.getClass().getSimpleName() + " onAdClicked");
        }
    }

    @Deprecated
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
