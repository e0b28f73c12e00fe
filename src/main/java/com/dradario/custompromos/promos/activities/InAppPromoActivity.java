/*
 * Extends the graphics promo with a timed close button and an embedded web view. Extras set the
 * close delay, the touch-zone height, and the close icon style and size. A Timer marks the delay
 * as done and shows the close button on the UI thread. The touch zone opens the link inside the
 * web view instead of an external app. Back presses are ignored until the delay ends; after that,
 * back and close first hide an open web view and only then finish with ACTION_CLOSE.
 */
package com.dradario.custompromos.promos.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dradario.custompromos.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class for the InAppPromo Activity
 */
public class InAppPromoActivity extends GraphicsActivity {
    public static final String CLOSE_TIME_KEY = InAppPromoActivity.class.getSimpleName() + ".CloseTime";
    public static final String TOUCH_AREA_KEY = InAppPromoActivity.class.getSimpleName() + ".TouchArea";
    public static final String IS_CLOSE_ICON_FILLED_KEY = InAppPromoActivity.class.getSimpleName() + ".IsCloseIconFilled";
    public static final String CLOSE_ICON_SIZE_KEY = InAppPromoActivity.class.getSimpleName() + ".CloseIconSize";

    private View touchZone;
    private CloseTimerTask timerTask;
    private WebView webView;
    private String url;

    private double closeTime;
    private int touchArea;
    private boolean isCloseIconFilled = true;
    private int closeIconSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already inflated the layout from getLayoutId, so these views can be
        // looked up.
        touchZone = findViewById(R.id.touchZone);
        webView = findViewById(R.id.webView);

        // Extras must be read first, because the timer and the layout sizes use closeTime,
        // touchArea and closeIconSize.
        getExtras();
        initTimer();

        ViewGroup.LayoutParams params = touchZone.getLayoutParams();
        params.height = touchArea;
        touchZone.setLayoutParams(params);

        setupCloseIcon();
    }

    /**
     * Loads the promo link, read from GraphicsActivity.URL_KEY, in the embedded web view and makes
     * that view visible.
     */
    public void onTouchZoneClicked(View view) {
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.activity_in_app_promo;
    }

    /**
     * Unlike the parent, an image click does not open the link; it only reports ACTION_CLICK.
     */
    @Override
    protected void onImageClicked() {
        finishWithResult(GraphicsActivity.ACTION_CLICK);
    }

    @Override
    protected void onCloseButtonClicked() {
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        } else {
            super.onCloseButtonClicked();
        }
    }

    private void getExtras() {
        final Intent intent = getIntent();
        // closeTime is in seconds: 2.5 schedules the timer after 2500 ms, and the default 0 fires
        // it at once.
        closeTime = intent.getDoubleExtra(CLOSE_TIME_KEY, 0);
        touchArea = dpToPx(intent.getIntExtra(TOUCH_AREA_KEY, 0));
        isCloseIconFilled = intent.getBooleanExtra(IS_CLOSE_ICON_FILLED_KEY, true);
        closeIconSize = dpToPx(intent.getIntExtra(CLOSE_ICON_SIZE_KEY, 0));
        url = intent.getStringExtra(URL_KEY);
    }

    private void initTimer() {
        Timer timer = new Timer();
        timerTask = new CloseTimerTask();
        timer.schedule(timerTask, (long) (closeTime * 1000L));
    }

    private void setupCloseIcon() {
        ImageView closeIcon = findViewById(R.id.buttonClose);
        closeIcon.setImageResource(getCloseIconRes());
        ViewGroup.LayoutParams params = closeIcon.getLayoutParams();
        // Padding is added on both sides so the drawn icon itself is closeIconSize pixels; for
        // example, 48 px with 8 px padding top and bottom gives a 64 px height.
        params.height = closeIconSize + closeIcon.getPaddingTop() + closeIcon.getPaddingBottom();
        params.width = closeIconSize + closeIcon.getPaddingRight() + closeIcon.getPaddingLeft();
        closeIcon.requestLayout();
    }

    private int getCloseIconRes() {
        return isCloseIconFilled ? R.drawable.ic_close_promo_filled : R.drawable.ic_close_promo;
    }

    @Override
    public void onBackPressed() {
        if (!timerTask.isRunning) {
            if (webView.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Uses the system display density and truncates fractions: with density 2.0, 24 dp becomes 48
     * px, and with 1.5, 5 dp becomes 7 px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    class CloseTimerTask extends TimerTask {
        // shows the close button once the close time has elapsed
        private boolean isRunning = true;

        private CloseTimerTask() {}

        @Override
        public void run() {
            isRunning = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCloseButtonVisible(true);
                }
            });
        }
    }
}
