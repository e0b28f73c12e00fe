/*
 * Emits FOREGROUND and BACKGROUND as the app becomes visible or hidden, judged from three signals:
 * activity starts, UI-hidden memory trims and screen on/off broadcasts. A single AppStateMonitor
 * holds the current state. Subscribing hands it the emitter and registers all three listeners,
 * while disposing unregisters them and drops the emitter. Because ownImpl shares the stream, the
 * monitor starts for the first subscriber and stops after the last one leaves. State changes are
 * emitted only on a real transition, except the first activity start, which emits FOREGROUND even
 * if the state already is FOREGROUND.
 */
package com.dradario.custompromos.rxbinding;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.dradario.custompromos.AppState;
import com.dradario.custompromos.compat.EmptyActivityLifecycleCallbacks;
import com.dradario.custompromos.logger.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppStateObservable implements ObservableOnSubscribe<AppState> {

    private static final String TAG = "AppStateObservable";

    private AppStateMonitor mMonitor;

    public static Observable<AppState> ownImpl(Application application, Logger logger) {
        // Shared, so every observer gets the one monitor's states and it stops with the last one.
        return Observable.create(new AppStateObservable(application, logger)).share();
    }

    /**
     * The constructor is private, so instances come only through ownImpl and are always shared.
     */
    private AppStateObservable(Application application, Logger logger) {
        mMonitor = new AppStateMonitor(application, logger);
    }

    @Override
    public void subscribe(ObservableEmitter<AppState> emitter) {
        // The emitter is set before start so the first callbacks have somewhere to send; while it
        // is null, state still changes but nothing is emitted.
        mMonitor.setEmitter(emitter);
        mMonitor.start();
        emitter.setDisposable(new Disposable() {
            @Override
            public void dispose() {
                // The monitor is stopped before the emitter is cleared, and stop must follow a
                // start, because unregisterReceiver throws for a receiver that is not registered.
                mMonitor.stop();
                mMonitor.setEmitter(null);
            }

            @Override
            public boolean isDisposed() {
                return false;
            }
        });
    }

    class AppStateMonitor {

        private static final String TAG = "AppStateMonitor";

        private final Application app;
        private final Logger mLogger;

        private final Application.ActivityLifecycleCallbacks activityStartedCallback = new ActivityStartedCallback();
        private final ComponentCallbacks2 uiHiddenCallback = new UiHiddenCallback();
        private final BroadcastReceiver screenOffBroadcastReceiver = new ScreenOffBroadcastReceiver();
        /**
         * Stays true until the first activity start, and compareAndSet lets exactly one start take
         * the first-launch path.
         */
        private final AtomicBoolean isFirstLaunch = new AtomicBoolean(true);
        /**
         * Starts as BACKGROUND and is not reset by stop, so a later subscription continues from
         * the last known state and first-launch flag.
         */
        private AppState appState = AppState.BACKGROUND;

        /**
         * Null before the first subscribe and after dispose; the enter methods then only update
         * appState.
         */
        private Emitter<? super AppState> mEmitter;

        private AppStateMonitor(Application app, Logger logger) {
            this.app = app;
            this.mLogger = logger;
        }

        public void setEmitter(Emitter<? super AppState> emitter) {
            mEmitter = emitter;
        }

        public void start() {
            app.registerActivityLifecycleCallbacks(activityStartedCallback);
            app.registerComponentCallbacks(uiHiddenCallback);
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            app.registerReceiver(screenOffBroadcastReceiver, filter);
        }

        public void stop() {
            app.unregisterActivityLifecycleCallbacks(activityStartedCallback);
            app.unregisterComponentCallbacks(uiHiddenCallback);
            app.unregisterReceiver(screenOffBroadcastReceiver);
        }

        private boolean isAppInForeground() {
            return appState == AppState.FOREGROUND;
        }

        private boolean isAppInBackground() {
            return appState == AppState.BACKGROUND;
        }

        private void onAppDidEnterForeground() {
            mLogger.d(TAG, "onAppDidEnterForeground");
            appState = AppState.FOREGROUND;
            if (mEmitter != null) {
                mEmitter.onNext(appState);
            }
        }

        private void onAppDidEnterBackground() {
            mLogger.d(TAG, "onAppDidEnterBackground");
            appState = AppState.BACKGROUND;
            if (mEmitter != null) {
                mEmitter.onNext(appState);
            }
        }

        /**
         * onActivityStopped only logs, so leaving the foreground is detected by the screen and
         * trim-memory signals.
         */
        class ActivityStartedCallback extends EmptyActivityLifecycleCallbacks {
            @Override
            public void onActivityStarted(final Activity activity) {
                mLogger.d(TAG, "onActivityStarted");
                if (isFirstLaunch.compareAndSet(true, false)) {
                    onAppDidEnterForeground();
                } else {
                    mLogger.d(TAG, "activityStarted, notFirstLaunch");
                    // Later starts emit only when returning from background, so moving between
                    // activities while the app is visible sends nothing.
                    if (isAppInBackground()) {
                        onAppDidEnterForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(final Activity activity) {
                mLogger.d(TAG, "onActivityStopped");
            }
        }

        class ScreenOffBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen off counts as background only from foreground, and screen on counts as
                // foreground only from background; other actions are ignored.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    mLogger.d(TAG, "onReceive screenOff");
                    if (isAppInForeground()) {
                        onAppDidEnterBackground();
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    mLogger.d(TAG, "onReceive screenOn");
                    if (isAppInBackground()) {
                        onAppDidEnterForeground();
                    }
                }
            }
        }

        /**
         * Only onTrimMemory affects state; configuration changes and low-memory calls are ignored.
         */
        class UiHiddenCallback implements ComponentCallbacks2 {

            @Override
            public void onTrimMemory(final int level) {
                mLogger.d(TAG, "onTrimMemory");
                // Levels at or above TRIM_MEMORY_UI_HIDDEN arrive once the app's UI is no longer
                // visible; the lower running levels leave the state alone.
                if (level >= TRIM_MEMORY_UI_HIDDEN && isAppInForeground()) {
                    onAppDidEnterBackground();
                }
            }

            @Override
            public void onConfigurationChanged(final Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        }
    }
}
