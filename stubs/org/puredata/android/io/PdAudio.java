// Stand-in for Pure Data's PdAudio (libpd, not served): no sound device; it only keeps whether audio
// was set up and is running.
package org.puredata.android.io;

import android.content.Context;

public final class PdAudio {
    private static boolean initialized = false;
    private static boolean running = false;

    private PdAudio() {}

    public static void initAudio(int sampleRate, int inChannels, int outChannels, int ticksPerBuffer, boolean restart) {
        if (sampleRate <= 0 || outChannels <= 0) throw new IllegalArgumentException("Bad audio parameters");
        initialized = true;
    }

    public static void startAudio(Context context) {
        if (!initialized) throw new IllegalStateException("Audio not initialized");
        running = true;
    }

    public static void stopAudio() {
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void release() {
        running = false;
        initialized = false;
    }
}
