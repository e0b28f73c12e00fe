/*
 * Wraps a promo action listener so that subclasses can inspect each action event before it reaches
 * the wrapped listener, and can swallow it. onEvent hands the event tag and a FlowController for
 * the promo to interceptEvent; a true result stops forwarding. Through the FlowController, a
 * subclass can trigger click, cancel or show on this listener for the same promo config.
 * setWrapped must be called before any event arrives or any listener is registered.
 */
package com.dradario.custompromos.promos;

import android.util.Log;

import com.dradario.custompromos.promos.config.BasePromoConfig;
import com.dradario.custompromos.promos.promo.BasePromo;

public abstract class PromoActionInterceptor extends BasePromo.ProxyActionListener {

    private static final String TAG = "PromoActionInterceptor";

    private BasePromo.ProxyActionListener mWrapped = null;

    public void setWrapped(BasePromo.ProxyActionListener actionListener) {
        mWrapped = actionListener;
    }

    public BasePromo.ProxyActionListener getWrapped() {
        return mWrapped;
    }

    /**
     * Registration goes straight to the wrapped listener; if none is set, this throws a
     * NullPointerException.
     */
    @Override public void addActionListener(BasePromo.PromoActionListener listener) {
        mWrapped.addActionListener(listener);
    }

    /**
     * Final so the order of intercept and then forward cannot be bypassed by a subclass. A fresh
     * FlowController is built for each event.
     */
    @Override public final void onEvent(
            BasePromo.EventDetails event, BasePromoConfig promoDetails
    ) {
        Log.d("PromoLib interceptor:",
                "for Promo : " + promoDetails.getPromoName() + "onEvent : " + event.tag);
        boolean intercepted = interceptEvent(event.tag, new FlowController(promoDetails));
        if (!intercepted) {
            mWrapped.onEvent(event, promoDetails);
        }
    }

    public abstract boolean interceptEvent(String event, FlowController flow);

    public class FlowController {

        private final BasePromoConfig config;

        /**
         * Only the enclosing class creates controllers, and each one is bound to the config of a
         * single event.
         */
        private FlowController(BasePromoConfig config) {
            this.config = config;
        }

        /**
         * call this method to click on promo
         */
        public void click() {
            ensureWrapped();
            PromoActionInterceptor.this.onClick(config);
        }

        /**
         * call this method to notify that promo was canceled
         */
        public void cancel() {
            ensureWrapped();
            PromoActionInterceptor.this.onCancel(config);
        }

        /**
         * call this method to notify that promo was shown
         */
        public void show() {
            ensureWrapped();
            PromoActionInterceptor.this.onShow(config);
        }

        public BasePromoConfig getPromoDetails() {
            return config;
        }

        /**
         * Fails with a clear IllegalStateException when the actions are used before setWrapped has
         * supplied a listener.
         */
        private void ensureWrapped() {
            if (mWrapped == null) {
                throw new IllegalStateException("something wrong with interceptor lifecycle");
            }
        }
    }
}
