/*
 * Contract for the component that turns app events into promo displays. Besides event and day
 * notifications, it takes a single action listener, interceptors keyed by promo type, a
 * replaceable event-name filter, and a lookup of the promos registered for an event. EMPTY is a
 * no-op implementation whose methods ignore their arguments.
 */
package com.dradario.custompromos.promos;

import com.dradario.custompromos.PromoConstants;
import com.dradario.custompromos.PromoEvent;
import com.dradario.custompromos.PromoOnEventListener;
import com.dradario.custompromos.promos.promo.BasePromo;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.List;

public interface PromoController extends PromoOnEventListener {

    PromoController EMPTY = new PromoController() {

        @Override
        public void onEvent(PromoEvent event) {
        }

        @Override
        public void onDayEvent(int day) {

        }

        @Override
        public void setActionListener(BasePromo.PromoActionListener listener) {
        }

        @Override
        public void setAdapter(PromoConstants.PromoType promoType, PromoActionInterceptor adapter) {
        }

        @Override
        public Observable<List<BasePromo>> getPromosForEvent(String eventName) {
            return null;
        }

        @Override
        public void setEventFilter(Function<String, Boolean> filter) {
        }

        @Override
        public void resetEventFilter() {

        }
    };

    void setActionListener(BasePromo.PromoActionListener listener);

    void setAdapter(PromoConstants.PromoType promoType, PromoActionInterceptor adapter);

    /**
     * Yields the promos that have at least one handler for the given event name.
     */
    Observable<List<BasePromo>> getPromosForEvent(String eventName);

    /**
     * The filter receives event names, and resetEventFilter drops whatever filter was set here.
     */
    void setEventFilter(Function<String, Boolean> filter);

    void resetEventFilter();
}
