package com.dradario.custompromos.rxbinding;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.a.a_2;
import io.reactivex.p;
import io.reactivex.w;

/**
 * Emits an ActivityState for every activity in the application on create, resume, pause and
 * destroy. Start, stop and state-save callbacks emit nothing.
 */
public class ActivityObservable extends p<ActivityState> {

    private static final String TAG = "ActivityObservable";

    private Application mApplication;
    private Listener mListener;

    public static p<ActivityState> create(Application application) {
        return new ActivityObservable(application);
    }

    public ActivityObservable(Application application) {
        this.mApplication = application;
    }

    @Override
    public void subscribeActual(w<? super ActivityState> observer) {
        // The listener stays registered with the application until the subscription is disposed.
        mListener = new Listener(observer);
        mApplication.registerActivityLifecycleCallbacks(mListener);
        observer.onSubscribe(new a_2() {
            @Override
            public void onDispose() {
                mApplication.unregisterActivityLifecycleCallbacks(mListener);
            }
        });
    }

    /**
     * Receives the lifecycle callbacks and forwards each one as a new ActivityState to the
     * observer.
     */
    final class Listener extends a_2 implements Application.ActivityLifecycleCallbacks {

        private w<? super ActivityState> mObserver;

        public Listener(w<? super ActivityState> observer) {
            this.mObserver = observer;
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mObserver != null) {
                mObserver.onNext(new ActivityState(activity, ActivityState.State.CREATED));
            }
        }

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

        /**
         * Unregisters only this listener, so disposing it also stops the events.
         */
        @Override
        public final void onDispose() {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
    }
}
