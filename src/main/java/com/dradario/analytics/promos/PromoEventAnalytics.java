/*
 * Adapts the analytics interface to a promo listener: each event name is converted with
 * PromoEvent.fromString and passed to the listener supplied at construction.
 */
package com.dradario.analytics.promos;

import com.dradario.analytics.Analyst;
import com.dradario.custompromos.PromoEvent;
import com.dradario.custompromos.PromoOnEventListener;

import java.util.Map;

public final class PromoEventAnalytics  implements Analyst {

    private final PromoOnEventListener listener;

    public PromoEventAnalytics(PromoOnEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void logEvent(String eventName) {
        listener.onEvent(PromoEvent.fromString(eventName));
    }

    @Override
    public final void logEventWithParams(String eventName, Map<String, String> params) {
        // Parameters are dropped; only the event name reaches the listener.
        listener.onEvent(PromoEvent.fromString(eventName));
    }

    /**
     * Has no effect; events are forwarded whatever this flag is set to.
     */
    @Override
    public final void setEnabled(boolean enabled) {
    }
}
