/*
 * Base class for one ad unit. It holds a platform ad object in view, a weak reference to its host
 * activity, and load-state flags. Subclasses implement doLoad and show, then report outcomes
 * through the protected notify methods. Each notify method forwards to the single listener, or
 * does nothing when no listener is set. Calling load runs tryLoad, which runs doLoad only while
 * autoLoad is true. When autoLoad is false it reports NOT_ACTIVE at once. This class only ever
 * sets failed to true.
 */
package com.dradario.ads2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * @param <T> A type of internal advertising object
 */
public abstract class Advt<T> {

    /**
     * The only receiver of the notify methods, so events are dropped while this is null.
     * AdvtManager assigns either itself or its ListenerGroup here.
     */
    AdvtListener listener = null;

    final AdvtType type;

    protected T view;

    /**
     * Held weakly, so get() can return null once the activity is gone. AdvtManager replaces it
     * directly in attachActivity.
     */
    WeakReference<Activity> activityRef;
    protected boolean loaded = false;
    /**
     * When false, tryLoad reports NOT_ACTIVE instead of loading, and AdvtManager skips this ad
     * while rotating.
     */
    protected boolean autoLoad = true;
    protected boolean failed = false;
    protected boolean paused = false;
    protected int priority = Integer.MAX_VALUE;

    public Advt(Activity activity, AdvtType type) {
        activityRef = new WeakReference<>(activity);
        this.type = type;
    }

    public abstract void show(Activity activity);

    protected abstract void doLoad();

    public final void load() {
        tryLoad();
    }

    public final void tryLoad() {
        // Failure is reported synchronously here, so the listener may already run before load()
        // returns.
        if (autoLoad) {
            doLoad();
        } else {
            notifyFailedToLoad(AdvtError.NOT_ACTIVE);
        }
    }

    @Deprecated
    public final void showInCurrentActivity() {
        // The referenced activity may have been collected, in which case show receives null.
        show(activityRef.get());
    }

    protected final void notifyLoaded() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    protected final void notifyFailedToLoad(AdvtError error) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, error);
        }
    }

    protected final void notifyFailedToShow(AdvtError error) {
        if (listener != null) {
            listener.onAdFailedToShow(this, error);
        }
    }

    protected final void notifyOpened() {
        if (listener != null) {
            listener.onAdOpened(this);
        }
    }

    protected final void notifyClosed() {
        if (listener != null) {
            listener.onAdClosed(this);
        }
    }

    protected final void notifyClicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    public void onPause() {
    }

    /**
     * Returns true only when an active network exists and is both connected and available. It
     * needs a non-null context, because it calls getApplicationContext on it.
     */
    protected static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected() &&
                activeNetwork.isAvailable();
    }

    public final T getView() {
        return view;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final boolean isFailed() {
        return failed;
    }

    public final void markFailed() {
        this.failed = true;
    }

    public final Activity getActivity() {
        return activityRef.get();
    }

    public static final class Extras {
        private final HashMap<Object, Object> values = new HashMap<>(4);
    }
}
