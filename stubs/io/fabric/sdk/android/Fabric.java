// Stand-in for the Fabric SDK (crash reporting host, not served): only the members the app calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /** The kits are only kept; nothing is sent anywhere. */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }

    public abstract static class Kit {
    }
}
