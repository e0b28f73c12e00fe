/*
 * Builds one ConfigManager from a pipe of configuration, segments, features and promos modules,
 * and exposes the pipe's outputs as Rx streams. When the first activity is created, loadConfig
 * runs the manager's load and pushes its success flag into mParsingCompletion. Each output stream
 * flatMaps that flag into a module output or an error. Promo and day events reach the promos
 * controller only after the events source completes, while launch, foreground and background
 * events also drive a session timer kept through UserOptionsUtil. App foreground and background
 * changes are turned into events, and parsed features are held in mFeatures for later lookups.
 */
package com.dradario.custompromos.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dradario.custompromos.AppState;
import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.ModulesPipe;
import com.dradario.custompromos.PromoConstants;
import com.dradario.custompromos.PromoEvent;
import com.dradario.custompromos.compat.EmptyActivityLifecycleCallbacks;
import com.dradario.custompromos.compat.modules.ConditionsProvider;
import com.dradario.custompromos.compat.modules.FeaturesProvider;
import com.dradario.custompromos.compat.modules.features.ActivePromos;
import com.dradario.custompromos.configure.ConfigurationModule;
import com.dradario.custompromos.exceptions.ModuleNotFoundException;
import com.dradario.custompromos.features.FeaturesDependencies;
import com.dradario.custompromos.features.FeaturesModule;
import com.dradario.custompromos.helper.validators.IabFeatureValidator;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.promos.PromoActionInterceptor;
import com.dradario.custompromos.promos.PromoController;
import com.dradario.custompromos.promos.PromosModule;
import com.dradario.custompromos.promos.promo.BasePromo;
import com.dradario.custompromos.rxbinding.ActivityState;
import com.dradario.custompromos.rxbinding.AppStateObservable;
import com.dradario.custompromos.segments.SegmentsModule;
import com.dradario.custompromos.utils.UserOptionsUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.CompletableObserver;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.List;

public class ConfigHelper implements PromoController {

    private final static String TAG = "ConfigHelper";
    /**
     * Set by the first instance call; later calls return it unchanged and ignore their builder and
     * events source.
     */
    private static ConfigHelper mInstance;
    /**
     * Minutes; used when the promotions feature can't be read.
     */
    private static final int DEFAULT_SESSION_TIMEOUT = 5;

    private final ConfigManager mManager;
    /**
     * Fed once from subscribeToFeaturesHolder, so onFeature callers that arrive after parsing
     * still get the latest FeaturesProvider. An error from the provider stream terminates this
     * subject, after which every onFeature subscriber gets that error.
     */
    private BehaviorSubject<FeaturesProvider> mFeatures = BehaviorSubject.create();
    /**
     * Holds true once the events source completes, or that source's error;
     * getPromoControllerWithLatch zips with it.
     */
    private BehaviorSubject<Boolean> promoEventsLatch = BehaviorSubject.create();
    /**
     * Load results, replayed to late subscribers. Every module-output stream starts from this
     * flag.
     */
    private BehaviorSubject<Boolean> mParsingCompletion = BehaviorSubject.create();

    private Logger mLogger;
    /**
     * Kept so that a new app-state source replaces the old subscription instead of adding to it.
     */
    private Disposable mAppStateSubscription;
    private CompositeDisposable mSubscriptions;

    /**
     * The features module is wrapped with an IabFeatureValidator unless the builder opts out. The
     * four modules are chained into one pipe in the order configuration, segments, features,
     * promos.
     */
    public static ConfigHelper instance(final ConfigManager.Builder builder, Completable eventsSource) {
        if (mInstance == null) {
            com.dradario.custompromos.Module<ConditionsProvider, FeaturesProvider, FeaturesDependencies> featuresModule = new FeaturesModule();
            if (!builder.isWithoutIabFeatureValidation()) {
                featuresModule = featuresModule.validateWith(new IabFeatureValidator());
            }
            ConfigManager manager = builder
                    .modules(ModulesPipe.create(new ConfigurationModule())
                            .with(new SegmentsModule())
                            .with(featuresModule)
                            .with(new PromosModule())
                            .build()).build();
            mInstance = new ConfigHelper(manager, eventsSource);
        }
        return mInstance;
    }

    /**
     * Completable.complete() completes on subscribe, so the latch opens at once and events pass as
     * soon as the promos controller is available.
     */
    public static ConfigHelper instance(final ConfigManager.Builder builder) {
        return instance(builder, Completable.complete());
    }

    private ConfigHelper(ConfigManager manager, Completable eventsSource) {
        setAutoUnsubscribe(manager);
        mLogger = manager.getLogger();
        mManager = manager;
        // Completion opens promoEventsLatch; an error fails it, after which every event or day
        // event sent through the latch ends in the subscriber's onError.
        eventsSource.subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable c) {

            }

            @Override
            public void onError(Throwable e) {
                promoEventsLatch.onError(e);
            }

            @Override
            public void onComplete() {
                promoEventsLatch.onNext(true);
            }
        });
        // The dependency context must be the Application; any other Context throws
        // ClassCastException here.
        Application app = (Application) manager.getDependencies().getContext();
        app.registerActivityLifecycleCallbacks(new EventActivityCallbacks());
        // skip(1) drops the first emission, so only later state changes become foreground or
        // background events.
        setAppStateController(AppStateObservable.ownImpl(app, mLogger).skip(1));
        // mFeatures is fed from here for the helper's whole life, so onFeature calls share one
        // parsed provider rather than each building their own chain.
        subscribeToFeaturesHolder();
    }

    private void subscribeToFeaturesHolder() {
        getFeatureProvider().subscribe(mFeatures);
    }

    /**
     * The load result goes into mParsingCompletion. An error is logged and goes in as false, as a
     * failed load does.
     */
    private void loadConfig() {
        mManager.load().subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                mLogger.d(TAG, "onNext manager : " + mManager);
                mParsingCompletion.onNext(aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                mLogger.e(TAG, "onError " + e);
                mParsingCompletion.onNext(false);
            }

            @Override
            public void onComplete() {
                mLogger.d(TAG, "onCompleted");
            }
        });
    }

    private void setAutoUnsubscribe(ConfigManager manager) {
        manager.getDependencies().getActivityListener().subscribe(new Consumer<ActivityState>() {
            @Override
            public void accept(ActivityState activityState) {
                switch (activityState.state) {
                    case CREATED: {
                        mLogger.d(TAG, "fromLibrary new subscription");
                        // Each created activity gets a fresh CompositeDisposable that replaces the
                        // previous one; DESTROYED disposes the current one.
                        mSubscriptions = new CompositeDisposable();
                        break;
                    }
                    case DESTROYED: {
                        mLogger.d(TAG, "release subscription");
                        mSubscriptions.dispose();
                        break;
                    }
                }
            }
        });
    }

    /**
     * FOREGROUND maps to OnEnterForeground and BACKGROUND to OnEnterBackground; any other state
     * sends nothing.
     */
    public void setAppStateController(Observable<AppState> appStates) {
        setAppStateController(appStates, new Consumer<AppState>() {
            @Override
            public void accept(AppState o) {
                switch (o) {
                    case FOREGROUND: {
                        onEvent(PromoConstants.DefaultEvents.OnEnterForeground.obtain());
                        break;
                    }
                    case BACKGROUND: {
                        onEvent(PromoConstants.DefaultEvents.OnEnterBackground.obtain());
                        break;
                    }
                }
            }
        });
    }

    public void setAppStateController(Observable<AppState> appStates, Consumer<AppState> stateAction) {
        // Disposing the previous subscription keeps only one app-state source active at a time.
        if (mAppStateSubscription != null) {
            mAppStateSubscription.dispose();
        }
        mAppStateSubscription = appStates.subscribe(stateAction);
    }

    /**
     * Registered once per helper. mActivityShown makes only the first created activity load the
     * config and send the launch and day events; later activities do nothing here.
     */
    private class EventActivityCallbacks extends EmptyActivityLifecycleCallbacks {
        private boolean mActivityShown;

        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            if (!mActivityShown) {
                mActivityShown = true;
                // The events below wait on their streams until the load result and the events
                // source arrive, so they aren't lost while loading is still running.
                loadConfig();
                ConfigHelper.this.onEvent(PromoConstants.DefaultEvents.OnLaunch.obtain());
                ConfigHelper.this.onDayEvent(UserOptionsUtil.getDaysAfterInstall(activity));
            }
        }
    }

    /**
     * The session timeout comes from the promotions feature. If that feature is missing or the
     * features stream fails, DEFAULT_SESSION_TIMEOUT is used instead.
     */
    private void checkSession(final Context context) {
        onFeature("promotions", ActivePromos.class).subscribe(new Callback<ActivePromos>() {
            @Override
            public void onNext(ActivePromos activePromos) {
                final int sessionTimeout = activePromos.getSessionTimeout();
                throwEventIfExpired(context, sessionTimeout);
            }

            @Override
            public void onError(Throwable e) {
                throwEventIfExpired(context, DEFAULT_SESSION_TIMEOUT);
            }
        });
    }

    private void throwEventIfExpired(Context context, int sessionTimeout) {
        // Minutes to milliseconds: the default 5 gives 5 * 60 * 1000 = 300000. The int product
        // wraps negative for timeouts above 35791 minutes.
        final int millis = sessionTimeout * 60 * 1000;
        if (UserOptionsUtil.isSessionExpired(context, millis)) {
            mLogger.d(TAG, "sessionExpired");
            onEvent(PromoConstants.DefaultEvents.OnSession.obtain());
        }
    }

    /**
     * A false load result becomes the pipe-broken error, which terminates this stream and, through
     * subscribeToFeaturesHolder, mFeatures too.
     */
    private Observable<FeaturesProvider> getFeatureProvider() {
        return mParsingCompletion
                .flatMap(getOutput(FeaturesModule.class))
                .doOnNext(new Consumer<FeaturesProvider>() {
                    @Override
                    public void accept(FeaturesProvider featuresProvider) {
                        mLogger.d(TAG, "FeaturesProvider received : " + featuresProvider);

                    }
                });
    }

    private Observable pipeBroken() {
        return Observable.error(new IllegalStateException("ModulesPipe broken, see logs for details"));
    }

    /**
     * Maps the load flag to the output of the module of class clazz. For true the output is
     * fetched from the manager, and a module missing from the pipe becomes a
     * ModuleNotFoundException error. For false the result is the pipe-broken error.
     */
    private <T> Function<Boolean, Observable<T>> getOutput(final Class<? extends com.dradario.custompromos.Module<?, T, ?>> clazz) {
        return new Function<Boolean, Observable<T>>() {
            @Override
            public Observable<T> apply(Boolean aBoolean) {
                if (aBoolean) {
                    try {
                        T output = mManager.getModuleOutput(clazz);
                        return Observable.just(output);
                    } catch (ModuleNotFoundException e) {
                        return Observable.error(e);
                    }
                } else {
                    return pipeBroken();
                }
            }
        };
    }

    /**
     * hide() stops callers from casting back to the subject and pushing values. A late subscriber
     * gets the last result right away.
     */
    public Observable<Boolean> getInitializeObservable() {
        return mParsingCompletion.hide();
    }

    private Observable<PromoController> getPromosController() {
        return mParsingCompletion
                .flatMap(this.<PromoController>getOutput(PromosModule.class))
                .doOnNext(new Consumer<PromoController>() {
                    @Override
                    public void accept(PromoController o) {
                        mLogger.d(TAG, "PromoController received : " + o);
                    }
                });
    }

    private Observable<ConditionsProvider> getConditionProvider() {
        return mParsingCompletion
                .flatMap(this.<ConditionsProvider>getOutput(SegmentsModule.class))
                .doOnNext(new Consumer<ConditionsProvider>() {
                    @Override
                    public void accept(ConditionsProvider conditions) {
                        mLogger.d(TAG, "ConditionProvider received : " + conditions);

                    }
                });
    }

    /**
     * The event goes to the promos controller once the latch and the load allow it. Separately and
     * at once, launch and foreground events start a session check, and a background event resets
     * the session clock.
     */
    @Override
    public void onEvent(final PromoEvent event) {
        getPromoControllerWithLatch()
                .subscribe(new Callback<PromoController>() {

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            mLogger.e(TAG, "Error occurred when trying to handle event");
                        }

                    }

                    @Override
                    public void onNext(PromoController promoController) {
                        promoController.onEvent(event);
                    }
                });
        // Events are matched by name, so a custom event that has the same name as a default event
        // gets the same session handling.
        final boolean isLaunchEvent = PromoConstants.DefaultEvents.OnLaunch.getName().equals(event.getName());
        final boolean isForegroundEvent = PromoConstants.DefaultEvents.OnEnterForeground.getName().equals(event.getName());
        final boolean isCheckSessionEvent = isLaunchEvent || isForegroundEvent;
        final boolean isEnterBackgroundEvent = PromoConstants.DefaultEvents.OnEnterBackground.getName().equals(event.getName());
        Context context = mManager.getDependencies().getContext();
        if (isCheckSessionEvent) {
            checkSession(context);
        } else if (isEnterBackgroundEvent) {
            mLogger.d(TAG, "reset of session...");
            UserOptionsUtil.resetSessionTime(context);
        }
    }

    // Hands out the controller only once the events source has completed.
    private Observable<PromoController> getPromoControllerWithLatch() {
        // zip pairs each latch value with a controller and drops the latch value. An error from
        // the events source or a failed load goes to the subscriber's onError instead.
        return Observable.zip(promoEventsLatch, getPromosController(), new io.reactivex.functions.BiFunction<Boolean, PromoController, PromoController>() {
            @Override
            public PromoController apply(Boolean s, PromoController promoController) {
                return promoController;
            }
        });
    }

    @Override
    public void onDayEvent(final int daysAfterInstall) {
        // Waits on the same latch as onEvent, so day events also stay queued until the events
        // source completes.
        getPromoControllerWithLatch()
                .subscribe(new Callback<PromoController>() {

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            mLogger.e(TAG, "Error occurred when trying to handle onDayEvent");
                        }
                    }

                    @Override
                    public void onNext(PromoController promoController) {
                        promoController.onDayEvent(daysAfterInstall);
                    }
                });
    }

    @Override
    public void setActionListener(final BasePromo.PromoActionListener actionListener) {
        // Settings go through waitForPromoController, which doesn't wait for the events source,
        // only for a loaded controller.
        waitForPromoController("addActionListener", new Consumer<PromoController>() {
            @Override
            public void accept(PromoController promoController) {
                promoController.setActionListener(actionListener);
            }
        });
    }

    @Override
    public void setAdapter(final PromoConstants.PromoType type, final PromoActionInterceptor interceptor) {
        waitForPromoController("setAdapter", new Consumer<PromoController>() {
            @Override
            public void accept(PromoController promoController) {
                promoController.setAdapter(type, interceptor);
            }
        });
    }

    @Override
    public Observable<List<BasePromo>> getPromosForEvent(final String event) {
        // Also skips the latch. A failed load reaches the subscriber as the pipe-broken error
        // rather than as an empty list.
        return getPromosController()
                .flatMap(new Function<PromoController, Observable<List<BasePromo>>>() {
                    @Override
                    public Observable<List<BasePromo>> apply(PromoController promoController) {
                        return promoController.getPromosForEvent(event);
                    }
                });
    }

    @Override
    public void setEventFilter(final Function<String, Boolean> filterFun) {
        waitForPromoController("setEventFilter", new Consumer<PromoController>() {
            @Override
            public void accept(PromoController promoController) {
                promoController.setEventFilter(filterFun);
            }
        });
    }

    @Override
    public void resetEventFilter() {
        waitForPromoController("resetEventFilter", new Consumer<PromoController>() {
            @Override
            public void accept(PromoController promoController) {
                promoController.resetEventFilter();
            }
        });
    }

    /**
     * Applies the action to the first controller only; firstElement ends the subscription after
     * it. An exception from the action is printed and swallowed. A stream error is logged together
     * with actionType.
     */
    private void waitForPromoController(final String actionType, final Consumer<PromoController> actionWithController) {
        getPromosController()
                .firstElement()
                .subscribe(new Consumer<PromoController>() {
                    @Override
                    public void accept(PromoController promoController) {
                        try {
                            actionWithController.accept(promoController);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mLogger.e(TAG, "Can't get PromoController when trying to handle " + actionType);
                        if (throwable != null) {
                            mLogger.e(TAG, throwable);
                        }
                    }
                });
    }

    /**
     * For each provider from mFeatures, emits the named feature converted with as(clazz), or an
     * IllegalStateException error when the name is absent. Subscribers that arrive after parsing
     * get the replayed provider at once.
     */
    public <T> Observable<T> onFeature(final String name, final Class<T> clazz) {
        return mFeatures.flatMap(new Function<FeaturesProvider, Observable<T>>() {
            @Override
            public Observable<T> apply(FeaturesProvider featuresProvider) {
                if (featuresProvider.containsFeature(name)) {
                    final T feature = featuresProvider.get(name).as(clazz);
                    return Observable.just(feature);
                } else {
                    return illegalStateWithMessage("Json doesn't contain feature : " + name);
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the first feature value or error, and any error, including a
     * missing feature or a failed load, returns defaultValue. Called before a provider has been
     * parsed, it waits for one, which blocks that thread until loading finishes.
     */
    public <T> T getFeature(String name, Class<T> clazz, final T defaultValue) {
        return onFeature(name, clazz)
                .onErrorReturn(new Function<Throwable, T>() {
                    @Override
                    public T apply(Throwable throwable) {
                        return defaultValue;
                    }
                })
                .blockingFirst();
    }

    private static Observable illegalStateWithMessage(String message) {
        return Observable.error(new IllegalStateException(message));
    }

    /**
     * subscribeWith returns callback itself, so the caller can dispose it to stop receiving
     * segments; a failed load arrives at callback.onError.
     */
    public Disposable onSegments(Callback<ConditionsProvider> callback) {
        return getConditionProvider()
                .subscribeWith(callback);
    }

}
