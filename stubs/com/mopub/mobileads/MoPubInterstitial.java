// Stand-in for MoPub's MoPubInterstitial (com.mopub:mopub-sdk), which can't be had here:
// an interstitial loads at once, and once shown it opens and closes; callbacks come on the main thread.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    /** What loads answer: null fills every load; a test may set an error such as NO_FILL. */
    public static MoPubErrorCode loadError = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;

    /**
     * The activity and ad unit ID are ignored here, where MoPub's interstitial requests ads for
     * that unit.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final MoPubErrorCode error = loadError;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = error == null;
                if (listener == null) return;
                if (error == null) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, error);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onInterstitialClicked is never called here, while MoPub's interstitial reports
                // taps on the ad.
                if (listener != null) listener.onInterstitialShown(MoPubInterstitial.this);
                if (listener != null) listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        ready = false;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
