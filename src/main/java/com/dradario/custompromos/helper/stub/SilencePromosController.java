/*
 * Implements the promo controller contract without ever showing a promo. Events still advance
 * their counters from the shared counter factory and are logged. Promo queries return an empty
 * stream, and the listener, adapter and filter setters only log. A day event writes the same day
 * count to both the OnDay event counter and the days counter, so code reading either one sees the
 * install age.
 */
package com.dradario.custompromos.helper.stub;

import com.dradario.custompromos.CounterFactory;
import com.dradario.custompromos.PromoConstants;
import com.dradario.custompromos.PromoEvent;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.promos.PromoActionInterceptor;
import com.dradario.custompromos.promos.PromoController;
import com.dradario.custompromos.promos.promo.BasePromo;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.List;

public class SilencePromosController implements PromoController {

    private Logger mLogger;
    private CounterFactory mFactory;

    public SilencePromosController(Logger logger, CounterFactory factory) {
        this.mLogger = logger;
        this.mFactory = factory;
    }

    @Override
    public void onEvent(PromoEvent event) {
        // Counting still happens here, so counter-based state keeps advancing while promos are
        // silenced.
        event.getCounter(mFactory).increment();
        mLogger.d("SilencePromosController", "onEvent event : " + event);
    }

    @Override
    public void onDayEvent(int daysAfterInstall) {
        mLogger.d("SilencePromosController", "onDayEvent daysAfterInstall : " + daysAfterInstall);

        // Both counters are set rather than incremented, so repeating a day event with the same
        // value leaves them unchanged.
        mFactory.getForEvent(PromoConstants.DefaultEvents.OnDay).set(daysAfterInstall);
        mFactory.getDaysCounter().set(daysAfterInstall);
    }

    @Override
    public void setActionListener(BasePromo.PromoActionListener listener) {
        mLogger.v("SilencePromosController", "addActionListener not implemented!");
    }

    @Override
    public void setAdapter(PromoConstants.PromoType forType, PromoActionInterceptor adapter) {
        mLogger.e("SilencePromosController", "setAdapter forType : " + forType + " , adapter : " + adapter + " not implemented!");
    }

    @Override
    public Observable<List<BasePromo>> getPromosForEvent(String eventName) {
        mLogger.d("SilencePromosController", "hasPromosForEvent " + eventName);

        // Completes without emitting anything, so subscribers receive no list at all rather than
        // an empty list.
        return Observable.empty();
    }

    @Override
    public void setEventFilter(Function<String, Boolean> filter) {
        mLogger.e("SilencePromosController", "setEventFilter not implemented!");
    }

    @Override
    public void resetEventFilter() {
        mLogger.e("SilencePromosController", "resetEventFilter not implemented!");
    }
}
