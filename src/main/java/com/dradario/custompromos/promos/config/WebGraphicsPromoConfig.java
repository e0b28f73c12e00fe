/*
 * Holds a web promo's content as a source URL and/or inline HTML, read once at construction.
 * Verbose mode requires at least one of them; otherwise both may stay null.
 */
package com.dradario.custompromos.promos.config;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.CounterFactory;

import org.json.JSONObject;

public class WebGraphicsPromoConfig extends RotatorPromoConfig {

    private static final String URL_KEY = "src_url";
    private static final String HTML_KEY = "src_html";

    private String mResUrl;
    private String mHtml;

    public WebGraphicsPromoConfig(JSONObject config, CounterFactory counterFactory) {
        super(config, counterFactory);
        mResUrl = getStringWithDefault(config, URL_KEY, null);
        mHtml = getStringWithDefault(config, HTML_KEY, null);
        if (mResUrl == null && mHtml == null && ConfigManager.isVerboseMode()) {
            throw new IllegalStateException("url and html can't be null");
        }
    }

    public String getResUrl() {
        return mResUrl;
    }

    public String getResHtml() {
        return mHtml;
    }
}
