// Stand-in for Crashlytics (crash reporting host, not served): only the members the app calls.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {

    /** Reports go nowhere; the stand-in only logs them. */
    public static void logException(Throwable throwable) {
        android.util.Log.w("Crashlytics", "logException", throwable);
    }

    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
