package com.dradario.custompromos.promos.interceptors;

import com.dradario.custompromos.promos.PromoActionInterceptor;
import com.dradario.custompromos.promos.config.CustomActionConfig;
import com.dradario.custompromos.promos.interceptors.custom_action.CustomActionBehaviour;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CustomPromoProxyInterceptor extends PromoActionInterceptor {

    private List<CustomActionBehaviour> mBehaviours = new ArrayList<>();

    /**
     * Casts the promo details to CustomActionConfig, so it expects a custom-action promo. It
     * reacts only to impressions and always returns false.
     */
    public boolean interceptEvent(String tag, final FlowController controller) {
        CustomActionConfig config = (CustomActionConfig) controller.getPromoDetails();
        if ("promo_impression".equals(tag)) {
            showPromo(controller, config);
        }
        return false;
    }

    public void addBehaviour(CustomActionBehaviour behaviour) {
        mBehaviours.add(behaviour);
    }

    /**
     * The behaviour reports true when the user took the action, which becomes a click; false
     * becomes a cancel.
     */
    private Consumer<Boolean> createCompletionAction(final FlowController controller) {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                if (result) {
                    controller.click();
                } else {
                    controller.cancel();
                }
            }
        };
    }

    /**
     * Every registered behaviour whose name matches the action is asked to show, not just the
     * first. Accepting triggers show on the controller; refusing triggers cancel.
     */
    private void showPromo(FlowController controller, CustomActionConfig config) {
        for (CustomActionBehaviour behaviour : mBehaviours) {
            if (behaviour.validateAction(config.getActionName())) {
                if (behaviour.showPromo(config, createCompletionAction(controller))) {
                    controller.show();
                } else {
                    controller.cancel();
                }
            }
        }
    }
}
