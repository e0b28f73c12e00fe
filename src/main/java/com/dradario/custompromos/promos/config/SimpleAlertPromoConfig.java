/*
 * Alert-style rotator config that exposes a title, a description, two button labels and a URL.
 * Each is looked up on demand through the rotating getString, so every value reflects the rotator
 * index at the moment of the call. A missing text field gives null, and a missing URL is logged
 * and escalated in verbose mode.
 */
package com.dradario.custompromos.promos.config;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.CounterFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleAlertPromoConfig extends RotatorPromoConfig {
    public SimpleAlertPromoConfig(JSONObject original,
                                  CounterFactory counterFactory) {
        super(original, counterFactory);
    }

    /**
     * Returns null for an invalid index; an array is indexed with the fallback to element 0, while
     * a plain value must exist or JSONException is thrown. No locale resolution is applied.
     */
    private String parseUrl(JSONObject original) throws JSONException {
        if (getRotatorIndex() == INVALID_ROTATOR_INDEX) {
            return null;
        }
        JSONArray array = original.optJSONArray("url");
        String url = null;
        if (array == null) {
            url = original.getString("url");
        } else {
            url = array.getString(getIndexInArray(array, getRotatorIndex()));
        }
        return url;
    }

    public String getTitle() {
        return getStringWithDefault(getOriginalObject(), "title", null);
    }

    public String getDescription() {
        return getStringWithDefault(getOriginalObject(), "description", null);
    }

    public String getButtonAction() {
        return getStringWithDefault(getOriginalObject(), "buttonAction", null);
    }

    public String getButtonCancel() {
        return getStringWithDefault(getOriginalObject(), "buttonCancel", null);
    }

    public String getUrl() {
        try {
            // getString throws JSONException without declaring it
            if (false) {
                throw (JSONException) null;
            }
            // Dispatches to RotatorPromoConfig.getString, so an array-valued "url" follows the
            // rotator index.
            return getString(getOriginalObject(), "url");
        } catch (JSONException e) {
            // A missing URL prints the stack trace, becomes an IllegalStateException in verbose
            // mode, and otherwise returns null.
            e.printStackTrace();
            if (ConfigManager.isVerboseMode()) {
                throw  new IllegalStateException(e);
            }
        }
        return null;
    }
}
