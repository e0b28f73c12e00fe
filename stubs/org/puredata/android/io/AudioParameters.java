// Stand-in for Pure Data's AudioParameters (libpd, not served): answers a fixed device, 44100 Hz
// stereo output, once init has been called.
package org.puredata.android.io;

import android.content.Context;

public final class AudioParameters {
    private static boolean initialized = false;

    private AudioParameters() {}

    public static void init(Context context) {
        initialized = true;
    }

    public static int suggestSampleRate() {
        return initialized ? 44100 : -1;
    }

    public static int suggestOutputChannels() {
        return initialized ? 2 : -1;
    }
}
