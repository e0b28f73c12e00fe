/*
 * Gates promo events and lets the app background and foreground events through only after a promo
 * click on an interstitial or graphics promo. apply returns true for every other event and the
 * shared flag for the two state events. interceptEvent only sets that flag and never consumes an
 * event, so each event still reaches the wrapped listener.
 */
package com.dradario.custompromos.promos;

import com.dradario.custompromos.PromoConstants;
import com.dradario.custompromos.PromoEvent;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppStateEventsFilter extends PromoActionInterceptor implements Function<PromoEvent, Boolean> {

    /**
     * Starts false and is only ever set to true, so once opened, state events stay allowed for the
     * lifetime of this instance.
     */
    private AtomicBoolean filterStateEvents = new AtomicBoolean(false);

    @Override
    public Boolean apply(PromoEvent promoEvent) {
        String eventName = promoEvent.getName();
        String enterForegroundName = PromoConstants.DefaultEvents.OnEnterForeground.getName();
        boolean isStateEvent = PromoConstants.DefaultEvents.OnEnterBackground.getName()
                .equals(eventName) || enterForegroundName.equals(eventName);
        if (isStateEvent) {
            return filterStateEvents.get();
        }
        return true;
    }

    @Override public boolean interceptEvent(String eventName, FlowController flow) {
        PromoConstants.PromoType promoType = flow.getPromoDetails().getPromoType();
        if (promoType.isInterstitial() || promoType == PromoConstants.PromoType.GraphicsPromo) {
            // after a promo click, app state events are let through
            if ("promo_click".equals(eventName)) {
                filterStateEvents.set(true);
            }
        }
        return false;
    }
}
