/*
 * Wraps a promo's JSON definition, reading fixed fields once in the constructor and serving other
 * keys on demand from the kept JSONObject. A string value may be a plain string or an object keyed
 * by locale, which resolves by language plus region, then by language, then by "en". Helper
 * methods turn lookup failures into defaults, while getString rethrows JSONException unchecked
 * through sneakyThrow, so subclasses can override getString and still let that exception pass.
 */
package com.dradario.custompromos.promos.config;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.PromoConstants.PromoComparator;
import com.dradario.custompromos.PromoConstants.PromoHandlersMode;
import com.dradario.custompromos.PromoConstants.PromoType;
import com.dradario.custompromos.PromoEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePromoConfig {
    protected static final String DEFAULT_LOCALE = "en";
    private JSONObject mOriginal;
    private String mPromoName;
    private PromoType mPromoType;
    private PromoHandlersMode mPromoHandlersMode;
    private ArrayList<PromoEventHandler> mPromoHandlers;
    /**
     * Stays -1 only if parsing fails before totalImpressionsLimit is read.
     */
    private int mTotalImpressionsLimit = -1;
    private boolean mResetOnUpdate;
    private int mTotalClickLimit;

    public BasePromoConfig(JSONObject original) {
        mOriginal = original;
        // Fields are read in order and the first missing required key skips the rest: for example,
        // a missing "handlers" leaves the handlers list null, the impression limit -1,
        // resetOnUpdate false and the click limit 0.
        try {
            mPromoName = original.getString("promoName");
            mPromoType = PromoType.fromString(original.getString("promoType"));
            mPromoHandlers = getHandlers(original.getJSONArray("handlers"));
            mTotalImpressionsLimit = original.getInt("totalImpressionsLimit");
            mResetOnUpdate = optBoolean("resetOnUpdate", false);
            mTotalClickLimit = getIntegerWithDefault(original, "totalClicksLimit", -1);
        } catch (JSONException e) {
            e.printStackTrace();
            // In verbose mode a parse error becomes an IllegalStateException; otherwise
            // construction finishes with a partly filled object.
            if (ConfigManager.isVerboseMode()) {
                throw  new IllegalStateException(e);
            }
        }
        // Read outside the try so it is set even when the block above failed; optString yields an
        // empty string for a missing key, and And is passed as the fallback mode.
        mPromoHandlersMode = PromoHandlersMode.fromString(original.optString("handlersMode"), PromoHandlersMode.And);
    }

    public boolean resetOnUpdate() {
        return mResetOnUpdate;
    }

    protected JSONObject getOriginalObject() {
        return mOriginal;
    }

    /**
     * A new map on each call, so callers may modify it freely.
     */
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> result = new HashMap<>();
        result.put("promoName", getPromoName());
        return result;
    }

    /**
     * Each handler needs eventName, impressionIndex and comparator, while impressionStartIndex
     * defaults to -1; one malformed entry throws and discards the whole list.
     */
    private ArrayList<PromoEventHandler> getHandlers(JSONArray handlers)
            throws JSONException {
        ArrayList<PromoEventHandler> promoHandlers = new ArrayList<>();
        for (int i = 0; i < handlers.length(); i++) {
            JSONObject handlerJson = handlers.getJSONObject(i);
            String eventName = handlerJson.getString("eventName");
            int impressionIndex = handlerJson.getInt("impressionIndex");
            int impressionStartIndex = handlerJson.optInt("impressionStartIndex", -1);
            PromoComparator comparator = PromoComparator.fromString(handlerJson.getString("comparator"));
            promoHandlers.add(new PromoEventHandler(eventName, impressionStartIndex, impressionIndex, comparator));
        }
        return promoHandlers;
    }

    public String getString(String key) {
        return getString(getOriginalObject(), key);
    }

    public String optString(String key) {
        try {
            // getString throws JSONException without declaring it
            if (false) {
                throw (JSONException) null;
            }
            // A missing key is reported as null instead of an exception.
            return getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean optBoolean(String key, boolean def) {
        return getOriginalObject().optBoolean(key, def);
    }

    /**
     * A missing or non-numeric value gives 0.
     */
    public int optInt(String key) {
        return getOriginalObject().optInt(key, 0);
    }

    public int optInt(String key, int def) {
        return getOriginalObject().optInt(key, def);
    }

    public int getInt(String key) throws JSONException {
        return getOriginalObject().getInt(key);
    }

    /**
     * A nested object is resolved as a locale map; anything else is read as a plain value, which
     * throws JSONException when the key is absent.
     */
    String getString(JSONObject object, String key) {
        try {
            if (object.optJSONObject(key) != null) {
                return getLocalizedString(object.getJSONObject(key));
            } else {
                return object.getString(key);
            }
        } catch (Throwable e) {
            // The caught exception is rethrown unchanged and unwrapped, so callers can catch
            // JSONException itself.
            throw sneakyThrow(e);
        }
    }

    /**
     * Only JSONException maps to defaultValue; any other exception still propagates.
     */
    String getStringWithDefault(JSONObject object, String key, String defaultValue) {
        try {
            // getString throws JSONException without declaring it
            if (false) {
                throw (JSONException) null;
            }
            return getString(object, key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    Integer getInteger(JSONObject object, String key) throws JSONException {
        return object.getInt(key);
    }

    /**
     * For example, "totalClicksLimit": "abc" makes getInt throw, so the default -1 is returned; a
     * missing key behaves the same way.
     */
    Integer getIntegerWithDefault(JSONObject object, String key, Integer defaultValue) {
        try {
            return getInteger(object, key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public int getTotalClickLimit() {
        return mTotalClickLimit;
    }

    /**
     * Lookup order, for a device locale fr_CA: "fr-rCA", then "fr", then "en"; with
     * {"fr":"Bonjour","en":"Hi"} the result is "Bonjour".
     */
    protected String getLocalizedString(JSONObject object) {
        String locale = Locale.getDefault().getLanguage();
        String localeRegion = locale + "-r" + Locale.getDefault().getCountry();
        try {
            return object.getString(localeRegion);
        } catch (JSONException e) {
            try {
                return object.getString(locale);
            } catch (JSONException e1) {
                // If no key matches, optString returns an empty string, not null.
                return object.optString(DEFAULT_LOCALE);
            }
        }
    }

    public int getTotalImpressionsLimit() {
        return mTotalImpressionsLimit;
    }

    public String getPromoName() {
        return mPromoName;
    }

    public PromoHandlersMode getPromoHandlersMode() {
        return mPromoHandlersMode;
    }

    public List<PromoEventHandler> getPromoHandlers() {
        return mPromoHandlers;
    }

    public PromoType getPromoType() {
        return mPromoType;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
