// Stand-in for MoPub's MoPubLog (com.mopub:mopub-sdk), which can't be had here: writes to logcat.
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public static void d(String message) {
        Log.d("MoPub", message);
    }

    public static void w(String message) {
        Log.w("MoPub", message);
    }
}
