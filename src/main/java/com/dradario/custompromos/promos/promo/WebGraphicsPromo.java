/*
 * Shows the promo by launching a separate web graphics activity, passing it the config's resource
 * URL and HTML as intent extras.
 */
package com.dradario.custompromos.promos.promo;

import android.app.Activity;
import android.content.Intent;

import com.dradario.custompromos.promos.activities.WebGraphicsActivity;
import com.dradario.custompromos.promos.config.WebGraphicsPromoConfig;

public class WebGraphicsPromo extends BasePromo<WebGraphicsPromoConfig> {

    private static final int SHOW_GRAPHICS_CODE = 90;

    public WebGraphicsPromo(WebGraphicsPromoConfig config) {
        super(config);
    }

    @Override
    protected void handleShow(Activity activity, int impressionCount) {
        final Intent startWebGraphics = new Intent(activity, WebGraphicsActivity.class);
        startWebGraphics.putExtra(WebGraphicsActivity.URL_KEY, config.getResUrl());
        startWebGraphics.putExtra(WebGraphicsActivity.HTML_KEY, config.getResHtml());
        // Started for a result with request code 90, so the showing activity's onActivityResult
        // receives the outcome under that code.
        activity.startActivityForResult(startWebGraphics, SHOW_GRAPHICS_CODE);
    }
}
