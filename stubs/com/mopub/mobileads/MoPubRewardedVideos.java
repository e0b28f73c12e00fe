// Stand-in for MoPub's MoPubRewardedVideos (com.mopub:mopub-sdk), which can't be had here:
// a rewarded video loads at once, and once shown it starts, completes with a reward and closes;
// callbacks come on the main thread.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    /** What loads answer: null fills every load; a test may set an error such as NO_FILL. */
    public static MoPubErrorCode loadError = null;

    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final MoPubErrorCode error = loadError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    loaded.add(adUnitId);
                    if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    loaded.remove(adUnitId);
                    if (listener != null) listener.onRewardedVideoLoadFailure(adUnitId, error);
                }
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRewardedVideoStarted(adUnitId);
                // The reward carries no label or amount here, unlike MoPub's reward.
                if (listener != null) listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                if (listener != null) listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
