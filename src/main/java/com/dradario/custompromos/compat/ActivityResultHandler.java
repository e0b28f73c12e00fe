package com.dradario.custompromos.compat;

import android.content.Intent;

/**
 * Listener-based delivery of activity results. The listener's true return marks a result as
 * handled, so the caller can see whether it was consumed.
 */
public interface ActivityResultHandler {

    /**
     * Interface definition for a callback to be invoked when an activity result is
     * reported
     */
    interface OnActivityResultListener {
        /**
         * Called when a activity was finished with result
         * @param requestCode the request code which was performed by activityResult
         * @param resultCode result code
         * @param data extra data
         * @return whether result of activity was handled or not (true - handled)
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Register a callback to be invoked when an activity result is reported
     * @param listener listener
     */
    void setOnActivityResultListener(ActivityResultHandler.OnActivityResultListener listener);

}
