/*
 * Shows a full-screen image promo. onCreate hides the system bars, sets the orientation from an
 * intent extra and wires the image and close button. onStart waits for injected dependencies and
 * loads the image from the precache, and onStop disposes that subscription. Clicking the image
 * opens the link extra and returns ACTION_CLICK, while close, back or a load error return
 * ACTION_CLOSE through finishWithResult. Subclasses replace the layout and the click and close
 * handling.
 */
package com.dradario.custompromos.promos.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dradario.custompromos.R;
import com.dradario.custompromos.promos.PromosDependencies;
import com.dradario.custompromos.promos.cache.Precache;
import com.dradario.custompromos.utils.ActivityUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Displays an image from the given url
 */
public class GraphicsActivity extends PromoActivity {
    /**
     * Each extra key is prefixed with the simple class name, giving "GraphicsActivity.ImageUrl"
     * for this one.
     */
    public static final String IMAGE_KEY = GraphicsActivity.class.getSimpleName() + ".ImageUrl";
    public static final String URL_KEY = GraphicsActivity.class.getSimpleName() + ".Url";
    public static final String PROMO_PARAMS_KEY = GraphicsActivity.class.getSimpleName() + ".PromoName";
    public static final String DEFAULT_ORIENTATION_KEY = GraphicsActivity.class.getSimpleName() + ".Orientation";
    private static final String TAG = "GraphicsActivity";
    public static final int CLOSE_WITH_ERROR = 132;
    public static final int GRAPHICS_PROMO_VIEW_REQUEST = 807;
    public static final int ACTION_REMOVE_ADS = 146;
    public static final int ACTION_CLOSE = 0;
    public static final int ACTION_CLICK = 4541;
    private ImageView mImageView;
    private ImageView mCloseButton;
    private Disposable mSubscription;

    /**
     * Only the value 1 selects sensor portrait; a missing extra (-1) or any other value such as 2
     * gives sensor landscape.
     */
    private static int getOrientation(Intent intent) {
        if (intent.getIntExtra(DEFAULT_ORIENTATION_KEY, -1) == 1) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        ActivityUtils.hideStatusBar(this);
        ActivityUtils.hideNavigation(this);
        setOrientation();
        setContentView(getLayoutId());

        mImageView = findViewById(R.id.contentView);
        mCloseButton = findViewById(R.id.buttonClose);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClicked();
            }
        });
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClicked();
            }
        });
        // Sets a default result in case the activity finishes without finishWithResult;
        // ACTION_CLOSE is 0, the same value as RESULT_CANCELED.
        setResult(ACTION_CLOSE);
    }

    private void setOrientation() {
        setRequestedOrientation(getOrientation(getIntent()));
    }

    protected void setCloseButtonVisible(boolean visible) {
        mCloseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.activity_graphics;
    }

    protected void onCloseButtonClicked() {
        finishWithResult(ACTION_CLOSE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides navigation again each time the window regains focus, not only once in onCreate.
        if (hasFocus) {
            ActivityUtils.hideNavigation(this);
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        final String url = getIntent().getStringExtra(IMAGE_KEY);
        // Subscribes here and disposes in onStop, so a restarted activity subscribes again.
        // Because the dependencies come from a behavior subject, a value injected before onStart
        // is still delivered.
        mSubscription = getDependencies().subscribe(new Consumer<PromosDependencies>() {
            @Override
            public void accept(PromosDependencies dependencies) {
                dependencies.getPrecache().getImage(url, new Precache.Callbacks() {
                    @Override
                    public void onReceive(Bitmap bitmap) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        mImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.d("PromoLibrary", "error occurred at ImageLoading stage : " + String.valueOf(throwable));
                        // A failed load closes the promo with ACTION_CLOSE rather than leaving the
                        // progress bar on screen.
                        finishWithResult(ACTION_CLOSE);
                    }
                });
            }
        });
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        mSubscription.dispose();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(ACTION_CLOSE);
    }

    /**
     * Returns the click result even when no app can open the link, because openUri catches
     * ActivityNotFoundException.
     */
    protected void onImageClicked() {
        String url = getIntent().getStringExtra(URL_KEY);
        openUri(url);
        finishWithResult(ACTION_CLICK);
    }

    private void openUri(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
