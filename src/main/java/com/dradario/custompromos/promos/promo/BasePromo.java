/*
 * Base for promos that route impression, click and close events through a chain of listeners and
 * use counters to decide whether they may appear. listeners starts as a fan-out proxy whose first
 * listener is the renderer. An interceptor can be placed in front of that proxy, and it is removed
 * again when the renderer receives an event with a false flag. show passes the activity and
 * impression counter to the renderer before it emits the impression, so the renderer can call
 * handleShow and then increment the count.
 */
package com.dradario.custompromos.promos.promo;

import android.app.Activity;
import android.util.Log;

import com.dradario.custompromos.Counter;
import com.dradario.custompromos.CounterFactory;
import com.dradario.custompromos.PromoConstants;
import com.dradario.custompromos.PromoEvent;
import com.dradario.custompromos.PromoEventHandler;
import com.dradario.custompromos.promos.PromoActionInterceptor;
import com.dradario.custompromos.promos.config.BasePromoConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BasePromo<T extends BasePromoConfig> {

    public BasePromoConfig getPromoConfig() {
        return config;
    }

    T config;
    /**
     * setActionInterceptor replaces this and resetActionInterceptor restores it. Every event
     * leaves through whatever it currently holds.
     */
    ProxyActionListener listeners = new ProxyActionListenerImpl();
    private PromoRenderer mHandlerImpl;

    private static final String TAG = "BasePromo";

    /**
     * Of the events built in this file, only the impression has a true flag. The renderer treats a
     * false flag as the end of an interaction.
     */
    public static class EventDetails {
        final public String tag;
        final public Boolean flagValue;
        final public boolean needsAnalytics;

        public EventDetails(String tag, Boolean flagValue, boolean needsAnalytics) {
            this.tag = tag;
            this.flagValue = flagValue;
            this.needsAnalytics = needsAnalytics;
        }
    }

    abstract static public class ProxyActionListener extends PromoActionListener {
        abstract public void addActionListener(PromoActionListener listener);
    }

    static public class PromoDetails {
        final public String name;
        final public PromoConstants.PromoType type;
        private Map<String, String> analyticParams;

        public PromoDetails(String name, PromoConstants.PromoType type, Map<String, String> params) {
            this.name = name;
            this.type = type;
            analyticParams = params;
        }

        public Map<String, String> getAnalyticParams() {
            return analyticParams;
        }
    }

    public static abstract class PromoActionListener {
        public abstract void onEvent(EventDetails details, BasePromoConfig config);

        public void onShow(BasePromoConfig config) {
            onEvent(new EventDetails("promo_impression", true, true), config);
        }

        public void onCancel(BasePromoConfig config) {
            onEvent(new EventDetails("promo_closed", false, true), config);
        }

        public void onClick(BasePromoConfig config) {
            onEvent(new EventDetails("promo_click", false, true), config);
        }
    }

    /**
     * The renderer is registered here, so it is the first listener in the proxy and handles each
     * event before any listener added later.
     */
    BasePromo(T config) {
        this.config = config;
        mHandlerImpl = new PromoRenderer();
        listeners.addActionListener(mHandlerImpl);
    }

    /**
     * Interceptors do not stack. A new one wraps the proxy the old one wrapped, so at most one
     * interceptor sits in front.
     */
    public void setActionInterceptor(PromoActionInterceptor behaviour) {
        ProxyActionListener wrapped = listeners;
        if (listeners instanceof PromoActionInterceptor) {
            wrapped = ((PromoActionInterceptor) listeners).getWrapped();
        }
        behaviour.setWrapped(wrapped);
        listeners = behaviour;
    }

    /**
     * The renderer calls this to restore the plain proxy, so an interceptor lasts for a single
     * interaction.
     */
    private void resetActionInterceptor() {
        if (listeners instanceof PromoActionInterceptor) {
            listeners = ((PromoActionInterceptor) listeners).getWrapped();
        }
    }

    public void addActionListener(PromoActionListener listener) {
        listeners.addActionListener(listener);
    }

    protected PromoDetails getDetails() {
        return new PromoDetails(getPromoName(), getPromoType(), config.getAnalyticsParams());
    }

    public void show(Activity activity, Counter impressionsCounter) {
        mHandlerImpl.inject(activity, impressionsCounter);
        listeners.onShow(getPromoConfig());
    }

    /**
     * Returns false for a null config, for no handlers, or when clicks have reached the limit. For
     * example, a limit of 3 with 3 stored clicks stops here. Each handler is checked against every
     * event whose name matches its own, ignoring case.
     */
    public boolean checkHandlers(CounterFactory factory, PromoEvent... promoEvents) {
        boolean result = false;

        if (!isValid()) return false;

        PromoConstants.PromoHandlersMode handlersMode = config.getPromoHandlersMode();
        List<PromoEventHandler> handlers = getPromoHandlers();

        if (handlers == null || handlers.isEmpty()) return false;

        Counter clicks = factory.getClicksCounter(getPromoName());

        int count = clicks.get();
        int limit = config.getTotalClickLimit();

        // -1 means there is no click limit
        if (limit != -1) {
            if (count >= limit) {
                Log.d(TAG, "clickCounter out of totalClickLimit");
                return false;
            }
        }

        for (PromoEventHandler handler : handlers) {

            for (PromoEvent promoEvent : promoEvents) {

                if (promoEvent.getName().equalsIgnoreCase(handler.mEventName)) {

                    Counter counter = promoEvent.getCounter(factory);
                    result = handler.check(promoEvent.getName(), counter);

                    Log.d("Promo", "Name = " + getPromoName() + "\nchecking that " + promoEvent.getName()
                            + "\nwith current counter = " + counter.get()
                            + "\n" + handler.mEventComparator.getName()
                            + " : " + handler.mImpressionIndex);

                    // Or succeeds at the first passing check; And fails at the first failing one.
                    switch (handlersMode) {
                        case Or:
                            if (result) return true;
                            break;
                        case And:
                            if (!result) return false;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // And mode reaches this point only if every matching check passed, and gives true only if
        // at least one event matched. Or mode with no passing check, and any other mode, return
        // false.
        return handlersMode == PromoConstants.PromoHandlersMode.And && result;
    }

    private boolean isValid() {
        return config != null;
    }

    public String getPromoName() {
        return config.getPromoName();
    }

    public List<PromoEventHandler> getPromoHandlers() {
        return config.getPromoHandlers();
    }

    public int getTotalImpressionsLimit() {
        return config.getTotalImpressionsLimit();
    }

    public PromoConstants.PromoHandlersMode getPromoHandlersMode() {
        return config.getPromoHandlersMode();
    }

    public PromoConstants.PromoType getPromoType() {
        return config.getPromoType();
    }

    /**
     * impressionCount is the stored impressions count before this show's increment.
     */
    protected abstract void handleShow(Activity activity, int impressionCount);

    class ProxyActionListenerImpl extends ProxyActionListener {

        List<PromoActionListener> mActionListeners = new ArrayList<>();

        @Override
        public void onEvent(EventDetails details, BasePromoConfig config) {
            // Dispatches to the listeners in the order they were added.
            for (PromoActionListener listener : mActionListeners) {
                listener.onEvent(details, config);
            }
        }

        @Override
        public void addActionListener(PromoActionListener listener) {
            mActionListeners.add(listener);
        }
    }

    class PromoRenderer extends PromoActionListener {

        WeakReference<Activity> mActivityRef;
        WeakReference<Counter> mCounterRef;

        @Override
        public void onEvent(EventDetails details, BasePromoConfig config) {
            Log.d("PromoLib renderer:", "for Promo : " + getPromoName() + "onEvent : " + details.tag);
            switch (details.tag) {
                case "promo_impression":
                    // show sets these references through inject before it emits the impression. If
                    // the activity or counter has been collected, the show is skipped and the
                    // count is not incremented.
                    Activity activity = mActivityRef.get();
                    Counter impressionsCounter = mCounterRef.get();
                    if (activity == null || impressionsCounter == null) {
                        Log.w("PromoLib", "weak references have leaked");
                        return;
                    }
                    Log.d("PromoLib", "handling Show Event");
                    handleShow(activity, impressionsCounter.get());
                    impressionsCounter.increment();
                    break;
                default:
                    Log.d("PromoLib", "going to process : " + details);
                    // Any other event with a false flag, such as a click or close, removes the
                    // interceptor.
                    if (!details.flagValue) {
                        resetActionInterceptor();
                    }
            }
        }

        public void inject(Activity activity, Counter impressionsCounter) {
            mActivityRef = new WeakReference<>(activity);
            mCounterRef = new WeakReference<>(impressionsCounter);
        }

    }
}
