/*
 * Shows a non-cancelable alert dialog built from the rotating config and keeps it tied to the
 * activity that showed it. handleShow updates the config index, builds the dialog from the
 * config's texts, and registers lifecycle callbacks that share mDialog and mActivityRef with the
 * button handlers. The buttons dismiss the dialog and report either a click (only when a URL is
 * opened) or a cancel, and checkHandlers adds a total click limit to the base checks.
 */
package com.dradario.custompromos.promos.promo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.dradario.custompromos.Counter;
import com.dradario.custompromos.CounterFactory;
import com.dradario.custompromos.PromoEvent;
import com.dradario.custompromos.compat.EmptyActivityLifecycleCallbacks;
import com.dradario.custompromos.promos.config.SimpleAlertPromoConfig;

import java.lang.ref.WeakReference;

public class SimpleAlertPromo extends RotatorPromo<SimpleAlertPromoConfig> {

    private WeakReference<Activity> mActivityRef;
    /**
     * Null once a button dismissed the dialog, after it was destroyed with its activity, or after
     * another activity's resume dropped it.
     */
    private Dialog mDialog;

    public SimpleAlertPromo(SimpleAlertPromoConfig config) {
        super(config);
    }

    /**
     * Ties the dialog to the activity that showed it. On pause the dialog is hidden; on resume it
     * is shown again; on destroy it is dismissed. If any other activity resumes, or the dialog has
     * been cleared, the callbacks are unregistered.
     */
    private Application.ActivityLifecycleCallbacks mAutoDismiss = new EmptyActivityLifecycleCallbacks() {

        private boolean isValidActivity(Activity activity) {
            if (mActivityRef == null) {
                return false;
            }
            // Compares instances, so a new instance of the same class (after a rotation) does not
            // show a dialog built on the destroyed one.
            return mActivityRef.get() == activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (isValidActivity(activity) && mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.w("SimpleAlertPromo", "onActivityResumed");
            if (isValidActivity(activity) && mDialog != null) {
                mDialog.show();
            } else {
                unregisterCallbacks(activity.getApplication());
                mDialog = null;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The dialog is hidden rather than dismissed so a resume can show it again; this runs
            // for any paused activity, not only the owner.
            if(mDialog != null && mDialog.isShowing()) {
                mDialog.hide();
            }
        }
    };

    private void unregisterCallbacks(final Application application) {
        application.unregisterActivityLifecycleCallbacks(mAutoDismiss);
    }

    @Override
    protected void handleShow(Activity activity, int impressionCount) {
        // Must come first, because it updates the config index that the getters below read.
        super.handleShow(activity, impressionCount);
        mActivityRef = new WeakReference<>(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(config.getTitle());
        // message text and non-cancelable flag
        builder.setMessage(config.getDescription());
        builder.setCancelable(false);
        mDialog = builder
                .setPositiveButton(config.getButtonAction(), (dialogInterface, i) -> {
                    hideDialog();
                    if (!TextUtils.isEmpty(config.getUrl())) {
                        openUri(activity, config.getUrl());
                        listeners.onClick(getPromoConfig());
                    }
                })
                .setNegativeButton(config.getButtonCancel(), (dialogInterface, i) -> {
                    hideDialog();
                    listeners.onCancel(getPromoConfig());
                })
                .show();
        // Registered after show so the callbacks find mDialog already set.
        activity.getApplication().registerActivityLifecycleCallbacks(mAutoDismiss);
    }

    /**
     * Clears mDialog even when the dialog is not showing, so a later resume unregisters instead of
     * showing it again.
     */
    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * If no app can handle the URI, the exception is only printed, and the caller still reports
     * the click.
     */
    protected void openUri(final Activity activity, final String uriString) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriString));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean checkHandlers(CounterFactory counterFactory, PromoEvent... events) {
        Counter clickCounter = counterFactory.getClicksCounter(getPromoName());
        int totalClickLimit = config.getTotalClickLimit();
        // A limit of -1 means no limit. For example, a limit of 3 with 3 recorded clicks blocks
        // the promo even if the base checks pass, while 2 clicks do not.
        boolean shouldNotShow = clickCounter.get() >= totalClickLimit && totalClickLimit != -1;
        return super.checkHandlers(counterFactory, events) && !shouldNotShow;
    }
}
