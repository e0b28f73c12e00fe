/*
 * Turns application-wide activity lifecycle events into a stream of ActivityState values. Each
 * subscription registers its own Listener with the application, which emits CREATED, RESUMED,
 * PAUSED and DESTROYED for every activity in the app. Disposing a subscription unregisters its
 * listener, so events stop reaching that observer while other subscriptions keep theirs.
 */
package com.dradario.custompromos.rxbinding;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.android.MainThreadDisposable;
import io.reactivex.Observable;
import io.reactivex.Observer;

public class ActivityObservable extends Observable<ActivityState> {

    private static final String TAG = "ActivityObservable";

    private Application mApplication;

    /**
     * Returns a cold observable, so nothing is registered with the application until someone
     * subscribes.
     */
    public static Observable<ActivityState> create(Application application) {
        return new ActivityObservable(application);
    }

    public ActivityObservable(Application application) {
        this.mApplication = application;
    }

    @Override
    public void subscribeActual(Observer<? super ActivityState> observer) {
        // Each subscription's listener stays registered with the application until that
        // subscription is disposed.
        final Listener listener = new Listener(observer);
        mApplication.registerActivityLifecycleCallbacks(listener);
        // MainThreadDisposable runs onDispose on the main thread, so the listener is unregistered
        // there even when disposal is called from another thread.
        observer.onSubscribe(new MainThreadDisposable() {
            @Override
            public void onDispose() {
                mApplication.unregisterActivityLifecycleCallbacks(listener);
            }
        });
    }

    /**
     * There is one Listener per subscription, and it passes events straight to its observer on the
     * main thread, where the framework delivers lifecycle callbacks.
     */
    final class Listener extends MainThreadDisposable implements Application.ActivityLifecycleCallbacks {

        private Observer<? super ActivityState> mObserver;

        public Listener(Observer<? super ActivityState> observer) {
            this.mObserver = observer;
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mObserver != null) {
                mObserver.onNext(new ActivityState(activity, ActivityState.State.CREATED));
            }
        }

        /**
         * Start, stop and save-state calls produce no ActivityState, so the stream carries only
         * the four enum states.
         */
        @Override
        public final void onActivityStarted(Activity activity) {

        }

        @Override
        public final void onActivityResumed(Activity activity) {
            if (mObserver != null) {
                mObserver.onNext(new ActivityState(activity, ActivityState.State.RESUMED));
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            if (mObserver != null) {
                mObserver.onNext(new ActivityState(activity, ActivityState.State.PAUSED));
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {

        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            if (mObserver != null) {
                mObserver.onNext(new ActivityState(activity, ActivityState.State.DESTROYED));
            }
        }

        @Override
        public final void onDispose() {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
    }
}
