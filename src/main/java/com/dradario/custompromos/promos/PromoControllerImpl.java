/*
 * Decides which promo to show when an app event arrives, and shows it on the UI thread of a
 * resumed activity that the activity filter accepts. onEvent runs the event name through the
 * replaceable filter. Then, on a dedicated single-thread scheduler, it increments the event's
 * counter and picks the first promo whose handlers fire and whose impression limit is not reached.
 * The chosen show action waits for the first RESUMED state from the activity subject. The shared
 * mPromoShown flag comes from promo action events and is cleared on destroy or on a failed show;
 * it stops a second promo from opening over one already in front.
 */
package com.dradario.custompromos.promos;

import android.app.Activity;

import com.dradario.custompromos.Counter;
import com.dradario.custompromos.CounterFactory;
import com.dradario.custompromos.PromoConstants;
import com.dradario.custompromos.PromoEvent;
import com.dradario.custompromos.PromoEventHandler;
import com.dradario.custompromos.logger.Analytics;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.promos.config.BasePromoConfig;
import com.dradario.custompromos.promos.promo.BasePromo;
import com.dradario.custompromos.rxbinding.ActivityState;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PromoControllerImpl implements PromoController {

    private static final String TAG = "PromoControllerImpl";
    private PromosModule.Promos mPromos;
    private CounterFactory mFactory;
    /**
     * True while a promo is in front. It is set from flagValue in analyticsController, cleared
     * when an accepted activity is destroyed or when showing throws, and read by the show action.
     */
    private AtomicBoolean mPromoShown = new AtomicBoolean(false);
    /**
     * Holds the latest RESUMED or PAUSED state of accepted activities; as a BehaviorSubject it
     * replays that state to each new subscriber in onAppActivityVisible.
     */
    private BehaviorSubject<ActivityState> mActivityObservable = BehaviorSubject.create();

    private BasePromo.PromoActionListener mActionListener;

    /**
     * One interceptor per promo type; calling setAdapter again for a type replaces the earlier
     * one.
     */
    private Map<PromoConstants.PromoType, PromoActionInterceptor> mInterceptors = new HashMap<>();

    private Logger mLogger;
    private Analytics mAnalytics;

    /**
     * The default accepts every event name. It is static, so it is already initialized when this
     * instance field reads it, even though it is declared below.
     */
    private Function<String, Boolean> mEventsFilter = DEFAULT_EVENTS_FILTER;

    private static final Function<String, Boolean> DEFAULT_EVENTS_FILTER =
            new Function<String, Boolean>() {
                @Override
                public Boolean apply(String s) throws Exception {
                    return true;
                }
            };

    /**
     * Backed by a single-thread executor, so checkEventHandler and its counter increments run one
     * event at a time.
     */
    private Scheduler mHandlersScheduler;

    public PromoControllerImpl(
            PromosModule.Promos promos,
            Map<PromoConstants.PromoType, PromoActionInterceptor> interceptors,
            Analytics analytics,
            CounterFactory factory,
            Logger logger,
            final Observable<ActivityState> activityStates,
            final Function<Activity, Boolean> activityFilter
    ) {
        this.mPromos = promos;
        // analyticsController is an instance field initializer and has already run before this
        // constructor body, so a non-null listener is registered here even though the field is
        // declared at the end of the class.
        this.mPromos.setListener(analyticsController);
        this.mFactory = factory;
        this.mLogger = logger;

        // Feeds the subject only with RESUMED and PAUSED states of activities the filter accepts.
        activityStates.filter(new io.reactivex.functions.Predicate<ActivityState>() {
            @Override
            public boolean test(ActivityState activityState) throws Exception {
                boolean resumedOrPaused = activityState.state == ActivityState.State.RESUMED
                        || activityState.state == ActivityState.State.PAUSED;
                return resumedOrPaused && activityFilter.apply(activityState.activity.get());
            }
        }).subscribe(mActivityObservable);

        this.mAnalytics = analytics;
        this.mHandlersScheduler = io.reactivex.schedulers.Schedulers.from(Executors.newSingleThreadExecutor());

        // When an accepted activity is destroyed, the in-front flag is cleared so that a later
        // event can show a promo. A collected activity reference, or a filter that throws, counts
        // as no match.
        activityStates.filter(new io.reactivex.functions.Predicate<ActivityState>() {
            @Override
            public boolean test(ActivityState activityState) {
                Activity activity = activityState.activity.get();
                if (activity == null) {
                    return false;
                }
                try {
                    return activityState.state == ActivityState.State.DESTROYED
                            && activityFilter.apply(activity);
                } catch (Exception e) {
                    return false;
                }
            }
        }).subscribe(new Consumer<ActivityState>() {
            @Override
            public void accept(ActivityState activityState) {
                if (mPromoShown.get()) {
                    mPromoShown.set(false);
                }
            }
        });
    }


    /**
     * Takes the first RESUMED state from the subject: at once if the current state is RESUMED,
     * otherwise at the next resume. Only then does it subscribe to the event pipeline, so the
     * event's filtering and counting are held back until an accepted activity is in the
     * foreground. The first consumer emitted is turned into a Runnable that posts it to that
     * activity's UI thread. If the event is filtered out or no promo qualifies, the Maybe
     * completes empty and nothing runs.
     */
    private void onAppActivityVisible(Observable<Consumer<Activity>> observable) {
        mLogger.d(TAG, "onAppActivityVisible");

        final Maybe<ActivityState> activityObservable =
                mActivityObservable
                        .filter(new io.reactivex.functions.Predicate<ActivityState>() {
                            @Override public boolean test(ActivityState activityState) {
                                return activityState.state == ActivityState.State.RESUMED;
                            }
                        }).firstElement()
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                ;
        activityObservable.flatMap(new Function<ActivityState, Maybe<Runnable>>() {
                    @Override
                    public Maybe<Runnable> apply(final ActivityState activityState) {
                        mLogger.d("VisibilityHandler", "applying flatMap to activityObservable");
                        return observable
                                .map(new Function<Consumer<Activity>, Runnable>() {
                                    @Override
                                    public Runnable apply(final Consumer<Activity> consumer) {

                                        mLogger.d("VisibilityHandler", "created runOnUIThread action");

                                        return new Runnable() {
                                            @Override
                                            public void run() {
                                                final Activity activity = activityState.activity.get();
                                                // The activity is held by reference wrapper and may
                                                // have been collected by the time the action runs;
                                                // in that case nothing is shown.
                                                if (activity != null) {
                                                    activity.runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            try {
                                                                consumer.accept(activity);
                                                            } catch (Exception e) {
                                                                // Runnable.run cannot throw checked exceptions, so
                                                                // any exception from the consumer is rethrown
                                                                // unchecked.
                                                                throw new RuntimeException(e);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        };
                                    }
                                }).firstElement();
                    }
                }).subscribe(new Consumer<Runnable>() {
            @Override public void accept(Runnable action) {
                mLogger.d("VisibilityHandler", "calling action");
                action.run();
            }
        });

    }

    @Override
    public void onEvent(final PromoEvent event) {
        // An exception from the replaceable filter is rethrown unchecked, which errors the stream
        // instead of silently passing or dropping the event.
        final io.reactivex.functions.Predicate<PromoEvent> filter = new io.reactivex.functions.Predicate<PromoEvent>() {
            @Override
            public boolean test(PromoEvent event) {
                try {
                    return mEventsFilter.apply(event.getName());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };

        // Deferred, so nothing is evaluated until onAppActivityVisible subscribes.
        Observable<PromoEvent> eventObservable = Observable.defer(new Callable<Observable<PromoEvent>>() {
            @Override
            public Observable<PromoEvent> call() throws Exception {
                return Observable.just(event);
            }
        });

        Observable<Consumer<Activity>> observable =
                eventObservable.filter(filter).flatMap(new Function<PromoEvent, Observable<Consumer<Activity>>>() {
                    @Override
                    public Observable<Consumer<Activity>> apply(final PromoEvent event) throws Exception {
                        mLogger.d(TAG, "checking handlers");
                        // subscribeOn moves checkEventHandler onto the single handlers thread,
                        // which serializes counter updates across events.
                        return Observable.defer(new Callable<Observable<Consumer<Activity>>>() {
                            @Override
                            public Observable<Consumer<Activity>> call() {
                                return checkEventHandler(event);
                            }
                        }).subscribeOn(mHandlersScheduler);
                    }
                });

        onAppActivityVisible(observable);
    }

    @Override
    public void onDayEvent(int days) {
        mLogger.d(TAG, "onDayEvent days : " + days);
        // Both counters are set to the absolute day count, not incremented; for example,
        // onDayEvent(5) leaves both at 5.
        mFactory.getForEvent(PromoConstants.DefaultEvents.OnDay).set(days);
        mFactory.getDaysCounter().set(days);
    }

    private Observable<Consumer<Activity>> checkEventHandler(final PromoEvent event) {
        // The event's counter is incremented before any promo is checked, so every processed event
        // is counted even when no promo qualifies.
        Counter counter = event.getCounter(mFactory);
        counter.increment();
        mLogger.v(TAG, "counter for event : " + event.getName() + " equals " + counter.get());

        // Promos are checked in the order getPromos returns them, and the first one that qualifies
        // wins; later promos are not considered for this event.
        for (final BasePromo promo : mPromos.getPromos()) {
            final Counter impressionsCounter = mFactory.getImpressionsCounter(promo.getPromoName());
            // A limit of -1 means unlimited. Otherwise a promo qualifies only while its
            // impressions are below the limit: with a limit of 3, a count of 2 qualifies and a
            // count of 3 does not.
            final boolean isImpressionsCounter =
                    impressionsCounter.get() < promo.getTotalImpressionsLimit() ||
                            promo.getTotalImpressionsLimit() == -1;

            final boolean isHandlersInTime = promo.checkHandlers(
                    mFactory,
                    event,
                    PromoEvent.createEvent(PromoConstants.DefaultEvents.OnDay)
            );

            mLogger.d(TAG, "for promo " + promo.getPromoName()
                    + " isImpressionsCounter = " + isImpressionsCounter
                    + " isHandlersInTime = " + isHandlersInTime);
            if (isHandlersInTime && isImpressionsCounter) {
                return Observable.just(new Consumer<Activity>() {
                    @Override
                    public void accept(Activity activity) {
                        // Checked again at show time on the UI thread, because a promo may have
                        // come to the front between selection and display.
                        if (mPromoShown.get()) {
                            mLogger.v(TAG, "can't show promo "
                                    + promo.getPromoName() + " , because other in front");
                            return;
                        }
                        mLogger.v(TAG, "going to show promo " + promo.getPromoName());
                        try {
                            // When no interceptor is registered for the type, nothing is set here,
                            // and an interceptor set on the promo by an earlier show is not
                            // removed.
                            if (mInterceptors.containsKey(promo.getPromoType())) {
                                mLogger.d(TAG, "found interceptor for promo : " + promo.getPromoName());
                                promo.setActionInterceptor(mInterceptors.get(promo.getPromoType()));
                            } else {
                                mLogger.d(TAG, "interceptor for promo : " + promo.getPromoName() + " not found");
                            }
                            promo.show(activity, impressionsCounter);
                        } catch (RuntimeException e) {
                            mLogger.e(TAG, " caught exception at promo showing");
                            mLogger.e(TAG, e);
                            // Clears the flag so that a failed show does not block later promos.
                            mPromoShown.set(false);
                        }
                    }
                });
            }
        }
        return Observable.empty();
    }

    @Override
    public void setActionListener(BasePromo.PromoActionListener listener) {
        mLogger.d(TAG, "addActionListener");
        // Only one external listener is kept; a later call replaces the earlier one.
        mActionListener = listener;
    }

    @Override
    public void setAdapter(PromoConstants.PromoType promoType, PromoActionInterceptor adapter) {
        mLogger.d(TAG, "setAdapter for promo : " + promoType.getName());
        mInterceptors.put(promoType, adapter);
    }

    @Override
    public Observable<List<BasePromo>> getPromosForEvent(final String eventName) {
        // Cold: the list is rebuilt on every subscription. It emits a single list without a
        // completion signal.
        return Observable.create(new ObservableOnSubscribe<List<BasePromo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BasePromo>> emitter) throws Exception {
                List<BasePromo> list = new ArrayList<>();
                for (final BasePromo<?> promo : mPromos.getPromos()) {
                    for (PromoEventHandler handler : promo.getPromoHandlers()) {
                        if (eventName.equals(handler.getEventName())) {
                            list.add(promo);
                            // Stops at the first matching handler, so a promo with several
                            // handlers for the same event is added only once.
                            break;
                        }
                    }
                }
                emitter.onNext(list);
            }
        });
    }

    @Override
    public void setEventFilter(Function<String, Boolean> filter) {
        mEventsFilter = filter;
    }

    @Override
    public void resetEventFilter() {
        mEventsFilter = DEFAULT_EVENTS_FILTER;
    }

    /**
     * Receives every promo action event. It counts clicks, updates the in-front flag, sends
     * analytics when the event asks for it, and finally forwards the event to the external
     * listener if one is set.
     */
    private BasePromo.PromoActionListener analyticsController = new BasePromo.PromoActionListener() {

        @Override
        public void onEvent(final BasePromo.EventDetails event, final BasePromoConfig details) {
            mLogger.v(TAG, "event : " + event.tag);
            if (event.tag == "promo_click") {
                mLogger.d(TAG, "PROMO_CLICKED event received");
                Counter counter = mFactory.getClicksCounter(details.getPromoName());
                mLogger.d(TAG, "current clicks count : " + counter.get());
                counter.increment();
                mLogger.d(TAG, "current clicks count incremented");
            }
            // Promos report whether they are in front through flagValue; null leaves the flag
            // unchanged.
            if (event.flagValue != null) {
                mPromoShown.set(event.flagValue);
            }
            if (event.needsAnalytics) {
                // Uses the analytics parameters carried by the promo's own config.
                mAnalytics.send(event.tag, details.getAnalyticsParams());
            }
            if (mActionListener != null) {
                mActionListener.onEvent(event, details);
            }
        }
    };
}
