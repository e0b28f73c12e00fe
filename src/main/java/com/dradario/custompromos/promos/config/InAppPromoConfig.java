/*
 * Graphics promo config that adds settings for the close control and for timing. Each value is
 * read from the JSON on every call and falls back to a fixed default when it is missing or cannot
 * be parsed. Filter registration follows the same rule as the parent factory.
 */
package com.dradario.custompromos.promos.config;

import com.dradario.custompromos.CounterFactory;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class InAppPromoConfig extends GraphicsPromoConfig {
    private static final int DEFAULT_CLOSE_ICON_SIZE = 24;
    private static final boolean DEFAULT_IS_CLOSE_ICON_FILLED = true;
    private static final double DEFAULT_CLOSE_TIME = 3;
    private static final int DEFAULT_TOUCH_AREA = 30;
    /**
     * JSON keys match only on exact code points, so the config must use the same escaped character
     * in this key for the value to be found; otherwise the size is 24.
     */
    private static final String CLOSE_ICON_SIZE_KEY = "close_i\u0441on_size";
    private static final String IS_CLOSE_ICON_FILLED_KEY = "is_close_icon_filled";
    private static final String CLOSE_TIME_KEY = "close_time";
    private static final String TOUCH_AREA_KEY = "touch_area_size";

    protected InAppPromoConfig(JSONObject original, CounterFactory counterFactory) {
        super(original, counterFactory);
    }

    public static InAppPromoConfig createConfig(JSONObject original,
                                                CounterFactory counterFactory,
                                                PackageFilter filter) {
        // As in the parent factory, the filter is stored only while the static sFilter is null.
        if (sFilter == null) {
            sFilter = new WeakReference<>(filter);
        }
        return new InAppPromoConfig(original, counterFactory);
    }

    @Override
    public List<String> getAllImageUrls() {
        return super.getAllImageUrls();
    }

    @Override
    public String getImageUrl() {
        return super.getImageUrl();
    }

    public double getCloseTime() {
        // org.json coerces numeric strings, so "close_time": "2.5" gives 2.5; a missing or
        // non-numeric value gives 3.
        return getOriginalObject().optDouble(CLOSE_TIME_KEY, DEFAULT_CLOSE_TIME);
    }

    public int getTouchArea() {
        // A missing or non-numeric value gives 30.
        return getOriginalObject().optInt(TOUCH_AREA_KEY, DEFAULT_TOUCH_AREA);
    }

    public boolean isCloseIconFilled() {
        // A missing value, or one that is not a boolean or the string "true" or "false", gives
        // true.
        return getOriginalObject().optBoolean(IS_CLOSE_ICON_FILLED_KEY, DEFAULT_IS_CLOSE_ICON_FILLED);
    }

    public int getCloseIconSize() {
        return getOriginalObject().optInt(CLOSE_ICON_SIZE_KEY, DEFAULT_CLOSE_ICON_SIZE);
    }
}
