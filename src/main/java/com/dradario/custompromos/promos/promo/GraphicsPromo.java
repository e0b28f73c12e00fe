/*
 * A rotating promo that opens GraphicsActivity for a result, showing a precached image with a
 * target URL. Before starting the activity, it registers a result listener on the host when the
 * host supports one. The listener turns the returned action code into click, remove-ads or close
 * events on the listener chain. show is skipped entirely when the image is not in the precache.
 */
package com.dradario.custompromos.promos.promo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.Counter;
import com.dradario.custompromos.compat.ActivityResultHandler;
import com.dradario.custompromos.promos.activities.GraphicsActivity;
import com.dradario.custompromos.promos.cache.Precache;
import com.dradario.custompromos.promos.config.GraphicsPromoConfig;

import java.util.ArrayList;

public class GraphicsPromo extends RotatorPromo<GraphicsPromoConfig> {

    /**
     * Request code passed when starting the graphics screen. The listener below only processes
     * results that carry this code.
     */
    protected static final int SHOW_GRAPHICS_CODE = 90;

    private Precache mPrecache;
    private ConfigManager.PromoOrientation mOrientation;

    public GraphicsPromo(GraphicsPromoConfig config, Precache precache, ConfigManager.PromoOrientation orientation) {
        super(config);
        mPrecache = precache;
        mOrientation = orientation;
    }

    /**
     * A fixed orientation overrides the device. Any other setting follows the activity's current
     * configuration.
     */
    protected int getOrientation(Activity activity) {
        switch (mOrientation) {
            case PORTRAIT:
                return Configuration.ORIENTATION_PORTRAIT;
            case LANDSCAPE:
                return Configuration.ORIENTATION_LANDSCAPE;
            default:
                return activity.getResources().getConfiguration().orientation;
        }
    }

    protected Intent createIntent(GraphicsPromoConfig config, Activity activity) {
        Intent intent = new Intent(activity, GraphicsActivity.class);
        intent.putExtra(GraphicsActivity.IMAGE_KEY, config.getImageUrl());
        intent.putExtra(GraphicsActivity.URL_KEY, config.getUrl());
        intent.putExtra(GraphicsActivity.DEFAULT_ORIENTATION_KEY, getOrientation(activity));
        // Only the analytics values are passed, in the map's iteration order; the keys are
        // dropped.
        ArrayList<String> params = new ArrayList<>(config.getAnalyticsParams().values());
        intent.putStringArrayListExtra(GraphicsActivity.PROMO_PARAMS_KEY, params);
        return intent;
    }

    private void startActivity(GraphicsPromoConfig config, Activity activity) {
        activity.startActivityForResult(createIntent(config, activity), SHOW_GRAPHICS_CODE);
    }

    @Override
    public void show(Activity activity, Counter impressionsCounter) {
        // If the image is not precached, show returns silently: no impression event fires and the
        // counter is not incremented.
        if (!mPrecache.checkImage(config.getImageUrl())) {
            return;
        }
        super.show(activity, impressionsCounter);
    }

    @Override
    protected void handleShow(final Activity activity, int impressionCount) {
        super.handleShow(activity, impressionCount);

        if (activity instanceof ActivityResultHandler) {

            final ActivityResultHandler handler = (ActivityResultHandler) activity;
            // The listener is registered before the activity starts so its result is caught. An
            // activity that does not implement the handler still opens the screen but receives no
            // events.
            handler.setOnActivityResultListener(new ActivityResultHandler.OnActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // 807 is the in-app purchase request code
                    if (requestCode == 807 && resultCode == Activity.RESULT_OK) {
                        //TODO: Event tracking instead??
                        listeners.onClick(getPromoConfig());
                        return true;
                    }
                    // Returning false for other codes or for missing data leaves this listener
                    // registered. The purchase path above also leaves it registered.
                    if (requestCode != SHOW_GRAPHICS_CODE) {
                        return false;
                    }
                    if (data == null) {
                        return false;
                    }

                    int what = data.getIntExtra(GraphicsActivity.ACTION_KEY, -1);

                    // An unknown or missing action, read as -1, fires no event but still
                    // unregisters the listener.
                    switch (what) {
                        case GraphicsActivity.ACTION_CLICK:
                            listeners.onClick(getPromoConfig());
                            break;
                        case GraphicsActivity.ACTION_REMOVE_ADS:
                            listeners.onEvent(new EventDetails("promo_remove_ads", false, true), getPromoConfig());
                            break;
                        case GraphicsActivity.ACTION_CLOSE:
                            listeners.onCancel(getPromoConfig());
                            break;
                    }
                    handler.setOnActivityResultListener(null);
                    return true;
                }
            });
        }
        Log.d("PromoLib GraphicsPromo", "starting Activity thread id = " + Thread.currentThread().getId());
        startActivity(config, activity);
    }
}
