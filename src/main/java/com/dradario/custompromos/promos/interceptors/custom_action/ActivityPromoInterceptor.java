/*
 * Waits for an activity result on the given request code and turns it into a click or cancel on
 * the promo's flow controller. On an impression, it installs a single-use listener on a weakly
 * held result handler. Subclasses decide through checkResult whether the returned data counts as
 * success.
 */
package com.dradario.custompromos.promos.interceptors.custom_action;

import android.app.Activity;
import android.content.Intent;

import com.dradario.custompromos.compat.ActivityResultHandler;
import com.dradario.custompromos.promos.PromoActionInterceptor;

import java.lang.ref.WeakReference;

public abstract class ActivityPromoInterceptor extends PromoActionInterceptor {

    private WeakReference<ActivityResultHandler> mHandlerRef;
    private final int requestCode;

    public ActivityPromoInterceptor(ActivityResultHandler handler, int requestCode) {
        mHandlerRef = new WeakReference<>(handler);
        this.requestCode = requestCode;
    }

    @Override
    public boolean interceptEvent(String eventName, final FlowController controller) {
        final ActivityResultHandler handler = mHandlerRef.get();
        // Only impressions install the listener, but every event returns true.
        switch (eventName) {
            case "promo_impression":
                handler.setOnActivityResultListener(new ActivityResultHandler.OnActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only a matching request code with RESULT_OK reaches checkResult; any
                        // other result code, such as a cancelled one, reports a cancel.
                        if (ActivityPromoInterceptor.this.requestCode == requestCode) {
                            if (resultCode == Activity.RESULT_OK) {
                                if (checkResult(data)) {
                                    controller.click();
                                } else {
                                    controller.cancel();
                                }
                            } else {
                                controller.cancel();
                            }
                        }
                        // The listener clears itself on the first result it sees, even one with a
                        // different request code, and claims that result by returning true.
                        handler.setOnActivityResultListener(null);
                        return true;
                    }
                });
                break;
        }

        return true;
    }

    /**
     * Returns true when the RESULT_OK data means the user completed the action.
     */
    protected abstract boolean checkResult(Intent data);
}
