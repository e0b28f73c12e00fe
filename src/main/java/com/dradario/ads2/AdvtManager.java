/*
 * Coordinates ads per AdvtType. addAdvt groups ads into one AdvtRotation per type; show starts
 * loading a type's current ad, and showIn displays it. For banner and interstitial types the
 * manager makes itself the listener of the ad it loads. Those load failures therefore return to
 * onAdFailedToLoad, which either moves to the next ad or schedules a retry on the main looper.
 * Rewarded ads report to a ListenerGroup instead. Each event the manager receives is passed on to
 * the single listener given to setListener. show, showIn, enable and isLoaded throw
 * IllegalStateException when no ad of the type was added.
 */
package com.dradario.ads2;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dradario.ads.event.AdEvent;
import com.dradario.ads.event.Marker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads ads from {@link Advt},
 * rotates ads from rotation set
 * and shows ads at request if loaded and suitable.
 */
public final class AdvtManager extends AdvtListener {

    /**
     * Extras from the last interstitial show call. They are reused when the manager re-requests on
     * its own, through extrasFor and ReloadTask.
     */
    Advt.Extras interstitialExtras;
    /**
     * Extras from the last banner show call, returned by extrasFor for BANNER.
     */
    private Advt.Extras bannerExtras;
    /**
     * Set by showBanner and never reset in this class. From then on, every ViewAdvt load
     * redisplays the current banner.
     */
    private boolean bannerShown;

    // Last measured banner size
    private final Point screenSize = new Point(0, 0);
    // Advertising rotations
    private Map<AdvtType, AdvtRotation> advtMap = new HashMap<>();

    /**
     * External listener that receives each event after the manager has handled it, but only for
     * ads whose listener is this manager.
     */
    private AdvtListener listener = null;
    /**
     * Listener given to rewarded-video ads; its members are managed by addListener and
     * removeListener.
     */
    private ListenerGroup listenerGroup = new ListenerGroup();

    /**
     * Bound to the main looper, so delayed reloads run on the UI thread whichever thread reported
     * the failure.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps every posted ReloadTask so that clearCallbacks can remove them from the handler.
     */
    private List<Runnable> pendingRunnables = new ArrayList<>();

    private Marker eventLogger;

    @Override
    public final void onAdLoaded(Advt advt) {
        super.onAdLoaded(advt);

        // showBanner displays the rotation's current banner, which need not be the ad that just
        // loaded.
        if (advt instanceof ViewAdvt && bannerShown) {
            showBanner();
        }

        if (listener != null) {
            listener.onAdLoaded(advt);
        }

        if (eventLogger != null) {
            AdEvent event = AdEvent.LOADED;
        }
    }

    @Override
    public final void onAdFailedToLoad(Advt advt, AdvtError error) {
        super.onAdFailedToLoad(advt, error);
        final AdvtType type = advt.type;

        // If the ad is not marked failed, mark it, move to the next ad and request it at once. If
        // it is marked failed, retry the same type after 15 s. Rewarded video is never retried here.
        if (!advt.isFailed()) {
            advt.markFailed();
            // The index wraps after the last ad. With 2 banners, a failure of ad 0 moves to ad 1
            // and loads it. If ad 1 fails too, the index returns to 0 and ad 0 is loaded again. Ad
            // 0 is already marked failed, so its next failure takes the delayed branch. The failed
            // flags are not cleared here, so later retries stay on ad 0 every 15 s.
            advtMap.get(type).advance();
            // Load next ad
            show(type, extrasFor(type));
        } else if (type != AdvtType.REWARDED_VIDEO) {
            // Retry loading later
            final Runnable task = new ReloadTask(type);
            pendingRunnables.add(task);
            handler.postDelayed(task, 15_000);
        }

        if (type == AdvtType.BANNER && advt instanceof ViewAdvt) {
            // The size is read from the view's current dimensions, which are 0 if it has not been
            // laid out yet.
            updateBannerSize((ViewAdvt) advt);
        }

        if (listener != null) {
            listener.onAdFailedToLoad(advt, error);
        }

        if (eventLogger != null) {
            AdEvent event = AdEvent.FAILED_TO_LOAD;
        }
    }

    @Override
    public final void onAdOpened(Advt advt) {
        super.onAdOpened(advt);
        if (listener != null) {
            listener.onAdOpened(advt);
        }
        if (eventLogger != null) {
            AdEvent event = AdEvent.OPENED;
        }
    }

    @Override
    public final void onAdFailedToShow(Advt advt, AdvtError error) {
        super.onAdFailedToShow(advt, error);
        if (listener != null) {
            listener.onAdFailedToShow(advt, error);
        }
        if (eventLogger != null) {
            AdEvent event = AdEvent.FAILED_TO_SHOW;
        }
    }

    @Override
    public final void onAdClicked(Advt advt) {
        super.onAdClicked(advt);
        if (listener != null) {
            listener.onAdClicked(advt);
        }
        if (eventLogger != null) {
            AdEvent event = AdEvent.CLICKED;
        }
    }

    @Override
    public final void onAdClosed(Advt advt) {
        super.onAdClosed(advt);
        final AdvtType type = advt.type;

        // RewardedAdvt sets rewardGranted to true by default, so a closed rewarded ad triggers a
        // reload unless a subclass changes the flag.
        if (advt instanceof RewardedAdvt && ((RewardedAdvt) advt).rewardGranted) {
            show(type, extrasFor(type));
        }

        if (listener != null) {
            listener.onAdClosed(advt);
        }

        if (eventLogger != null) {
            AdEvent event = AdEvent.CLOSED;
        }
    }

    public final void setListener(AdvtListener listener) {
        this.listener = listener;
    }

    public final void addListener(AdvtListener listener) {
        // The group is a HashSet, so adding the same listener twice keeps one entry. Members
        // receive only rewarded-video events.
        listenerGroup.listeners.add(listener);
    }

    public final void removeListener(AdvtListener listener) {
        listenerGroup.listeners.remove(listener);
    }

    /**
     * Loads ads of the given type, or reports NOT_ACTIVE if the type is disabled.
     *
     * @param type Advertising type
     */
    public final void show(AdvtType type, Advt.Extras extras) {
        checkHasAds(type);

        // A disabled type goes through the same failure handling as a real load failure. That
        // handling marks the current ad failed, advances, and calls show again.
        if (!isEnabled(type)) {
            onAdFailedToLoad(currentAdvt(type), AdvtError.NOT_ACTIVE);
            return;
        }

        switch (type) {
            case BANNER:
                // The extras are stored before loading, so later automatic re-requests for this
                // type reuse them.
                bannerExtras = extras;
                showOrLoad(type, extras);
                break;

            case INTERSTITIAL_STATIC:
            case INTERSTITIAL_VIDEO:
                interstitialExtras = extras;
                showOrLoad(type, extras);
                break;

            case REWARDED_VIDEO:
                // Rewarded ads then report to listenerGroup rather than to this manager. Their
                // failures are therefore not rotated or retried by onAdFailedToLoad.
                attachRewardedListeners();
                // load still goes through tryLoad, so an ad with autoLoad off reports NOT_ACTIVE
                // to the group instead of being skipped.
                currentAdvt(type).load();
                break;
        }
    }

    private void attachRewardedListeners() {
        for (Advt advt : advtMap.get(AdvtType.REWARDED_VIDEO).ads) {
            advt.listener = this.listenerGroup;
        }
    }

    public final boolean isRewardedLoaded() {
        // Returns false when no rewarded ad was added or the type is disabled. The cast assumes
        // every REWARDED_VIDEO ad is a RewardedAdvt.
        if (hasAds(AdvtType.REWARDED_VIDEO) && isEnabled(AdvtType.REWARDED_VIDEO)) {
            final RewardedAdvt current = (RewardedAdvt) currentAdvt(AdvtType.REWARDED_VIDEO);
            return current != null && current.isLoaded();
        }
        return false;
    }

    /**
     * Shows the current ad of the given type, or reports NOT_ACTIVE if the type is disabled.
     *
     * @param type     Advertising type
     * @param activity The Host Activity
     */
    public final void showIn(AdvtType type, Activity activity) {
        checkHasAds(type);

        if (!isEnabled(type)) {
            onAdFailedToShow(currentAdvt(type), AdvtError.NOT_ACTIVE);
            return;
        }

        switch (type) {
            case BANNER:
                // The activity argument is not used for banners. The banner is shown in the
                // activity held by its own weak reference.
                showBanner();
                break;

            case INTERSTITIAL_STATIC:
            case INTERSTITIAL_VIDEO:
            case REWARDED_VIDEO:
                checkHasAds(type);
                final Advt advt = currentAdvt(type);
                if (advt != null) {
                    // Whether the ad is loaded is not checked here before show is called.
                    advt.show(activity);
                }
                break;
        }
    }

    public final void attachActivity(Activity activity) {
        for (Map.Entry<AdvtType, AdvtRotation> entry : advtMap.entrySet()) {
            for (Advt advt : entry.getValue().ads) {
                // A null activity leaves every existing reference unchanged.
                if (activity != null) {
                    advt.activityRef = new WeakReference<>(activity);
                }
            }
        }
    }

    public final void clearCallbacks() {
        // Cancels every delayed reload posted so far that has not yet run.
        for (Runnable runnable : pendingRunnables) {
            handler.removeCallbacks(runnable);
        }
        for (Map.Entry<AdvtType, AdvtRotation> entry : advtMap.entrySet()) {
            for (Advt advt : entry.getValue().ads) {
            }
        }
    }

    public final void pauseAll() {
        for (Map.Entry<AdvtType, AdvtRotation> entry : advtMap.entrySet()) {
            for (Advt advt : entry.getValue().ads) {
                // The base onPause does nothing, so this only affects subclasses that override it.
                advt.onPause();
            }
        }
    }

    public final void addAdvt(Advt advt) {
        if (advt == null) {
            throw new IllegalArgumentException("Advt can't be null");
        }

        AdvtRotation rotation;
        final AdvtType type = advt.type;

        // The first ad of a type creates its rotation, and rotation order follows the order of
        // addAdvt calls.
        if (!advtMap.containsKey(type)) {
            rotation = new AdvtRotation();
            advtMap.put(type, rotation);
        } else {
            rotation = advtMap.get(type);
        }

        if (advt != null) {
            rotation.ads.add(advt);
            // Each add resets the current index, so the first ad added becomes current again.
            rotation.index.set(0);
        }
    }

    public final void enable(AdvtType type) {
        checkHasAds(type);
        advtMap.get(type).enabled = true;
    }

    public final boolean isLoaded(AdvtType type) {
        checkHasAds(type);
        // Reports only on the rotation's current ad, not on whether any ad of the type is loaded.
        return advtMap.get(type).current().loaded;
    }

    final class ReloadTask implements Runnable {

        private AdvtType type;

        ReloadTask(AdvtType type) {
            this.type = type;
        }

        @Override
        public final void run() {
            // Uses interstitialExtras for every type, including BANNER and REWARDED_VIDEO.
            show(type, interstitialExtras);
        }
    }

    protected final void updateBannerSize(ViewAdvt banner) {
        final View view = viewOf(banner);
        if (view != null) {
            // Negative sizes are clamped to 0. showBanner calls this on the next pre-draw so that
            // layout has already set the size.
            final int width = Math.max(0, view.getWidth());
            final int height = Math.max(0, view.getHeight());
            screenSize.set(width, height);
        }
    }

    private Advt.Extras extrasFor(AdvtType type) {
        final Advt.Extras ret;

        if (type == AdvtType.INTERSTITIAL_STATIC || type == AdvtType.INTERSTITIAL_VIDEO) {
            ret = interstitialExtras;
        } else if (type == AdvtType.BANNER) {
            ret = bannerExtras;
        } else {
            // REWARDED_VIDEO has no stored extras and always gets null.
            ret = null;
        }

        return ret;
    }

    private boolean hasAds(AdvtType type) {
        final AdvtRotation rotation = advtMap.get(type);
        return rotation != null && rotation.hasAds();
    }

    private void showOrLoad(final AdvtType type, final Advt.Extras extras) {
        final Advt current = currentAdvt(type);
        // An ad with autoLoad set gets this manager as its listener and loads, so its outcome
        // returns to onAdLoaded or onAdFailedToLoad.
        if (current.autoLoad) {
            current.listener = this;
            current.tryLoad();
        } else if (!current.isFailed()) {
            // If Advt are not started to load here
            // ask for the NEXT
            advtMap.get(type).advance();

            // recursion call
            show(type, extras);
        }
    }

    /**
     * One-shot hook that runs the runnable on the first pre-draw and then unregisters itself.
     * Returning true lets that frame draw.
     */
    private void onNextPreDraw(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                if (runnable != null) {
                    runnable.run();
                }
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    // Whether ads of this type are enabled
    private boolean isEnabled(AdvtType type) {
        return advtMap.get(type).enabled;
    }


    private void showBanner() {
        bannerShown = true;
        final AdvtRotation banners = advtMap.get(AdvtType.BANNER);
        // Every other banner in the rotation is hidden, so only the one at this index stays
        // visible. Every BANNER ad must be a ViewAdvt for the casts.
        final int k = banners.index.get();
        final int size = banners.ads.size();

        for (int i = 0; i < size; i++) {
            if (k != i) {
                bannerAt(i).hide();
            }
        }

        final ViewAdvt banner = bannerAt(k);

        if (banner != null) {
            banner.showInCurrentActivity();

            // The size is measured on the next pre-draw, when the view has been laid out.
            onNextPreDraw((View) banner.getView(), new Runnable() {
                @Override
                public final void run() {
                    updateBannerSize(banner);
                }
            });
        }
    }

    private List<Advt> bannerList() {
        return advtMap.get(AdvtType.BANNER).ads;
    }

    private ViewAdvt bannerAt(int k) {
        return (ViewAdvt) bannerList().get(k);
    }

    /**
     * Requires the type's rotation to exist. Callers check this first with checkHasAds.
     */
    private Advt currentAdvt(AdvtType type) {
        return advtMap.get(type).current();
    }

    /**
     * Returns null for ads that are not ViewAdvt, which updateBannerSize treats as "nothing to
     * measure".
     */
    private static View viewOf(Advt advt) {
        View ret = null;
        if (advt instanceof ViewAdvt) {
            ret = (View) ((ViewAdvt) advt).getView();
        }
        return ret;
    }

    private void checkHasAds(AdvtType type) {
        // Fails both when the type was never added and when its rotation is empty.
        if (!hasAds(type)) {
            throw new IllegalStateException("Have no " + type.name() + ", call #addAdvt(Advt) or" +
                    "#addAllAdvt(Advts...) first");
        }
    }

}
