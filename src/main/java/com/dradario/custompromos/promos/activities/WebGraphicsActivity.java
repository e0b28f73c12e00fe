/*
 * Shows a promo as a web page. onCreate loads either the URL extra or, when that is absent, the
 * HTML extra into a WebView with JavaScript enabled. The close button finishes with RESULT_OK and
 * a fixed string under "param_result". Unlike GraphicsActivity, its extra keys are prefixed with
 * the canonical class name.
 */
package com.dradario.custompromos.promos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dradario.custompromos.R;

/**
 * Class of web page promo activity
 */
public class WebGraphicsActivity extends PromoActivity {
    public static final String URL_KEY = WebGraphicsActivity.class.getCanonicalName() + ".Url";
    public static final String HTML_KEY = WebGraphicsActivity.class.getCanonicalName() + ".Html";
    private WebView mWebView;
    private ImageView mImageView;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_web_graphics);
        mWebView = findViewById(R.id.webView);
        mImageView = findViewById(R.id.buttonClose);
        prepareWebView(getIntent().getExtras());
        setupCloseButton();
    }

    private void setupCloseButton() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });
    }

    /**
     * Overloads PromoActivity.finishWithResult(int); this one puts no ACTION_KEY extra, only the
     * "param_result" string.
     */
    private void finishWithResult(boolean result) {
        Bundle conData = new Bundle();
        conData.putString("param_result", "Thanks Thanks");
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void prepareWebView(Bundle extras) {
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        String url = extras.getString(URL_KEY);
        // The URL takes precedence; the HTML extra is used only when no URL extra is present.
        if (url != null) {
            mWebView.loadUrl(url);
        } else {
            loadHtml(mWebView, extras.getString(HTML_KEY));
        }
    }

    private static void loadHtml(WebView webView, String html) {
        // With a null base URL, relative links and resources in the HTML have no base to resolve
        // against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
