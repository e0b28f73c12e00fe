/*
 * Image-bearing promo config whose image key may hold a plain URL, an object of URLs keyed by
 * locale, or an array of such objects. getAllImageUrls collects every candidate URL across these
 * shapes, while getImageUrl resolves a single one through the inherited string lookup.
 */
package com.dradario.custompromos.promos.config;

import com.dradario.custompromos.CounterFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphicsPromoConfig extends SimpleCrossPromoConfig {
    private static final String IMAGE_KEY = "src_image";

    protected GraphicsPromoConfig(JSONObject original, CounterFactory counterFactory) {
        super(original, counterFactory);
    }

    public static GraphicsPromoConfig createConfig(JSONObject original,
                                                   CounterFactory counterFactory,
                                                   PackageFilter filter) {
        // sFilter is static and set only while it is still null, so once it holds a reference,
        // filters passed to later calls are ignored; the filter is held weakly.
        if (sFilter == null) {
            sFilter = new WeakReference<>(filter);
        }
        return new GraphicsPromoConfig(original, counterFactory);
    }

    public List<String> getAllImageUrls() {
        List<String> result = new ArrayList<>();
        JSONArray imagesArray = getOriginalObject().optJSONArray(IMAGE_KEY);
        // The array form is used only when it is non-empty; an empty array falls through to the
        // object and plain-string forms.
        if (imagesArray == null || imagesArray.length() == 0) {
            JSONObject localizedUrls = getOriginalObject().optJSONObject(IMAGE_KEY);
            if (localizedUrls == null) {
                // optString returns an empty string, never null, when the key is absent, so a
                // config without the key yields a list holding one empty string.
                String image = getOriginalObject().optString(IMAGE_KEY);
                if (image != null) {
                    result.add(image);
                }
            } else {
                // Every locale variant is added, not just the one for the device's locale.
                for (Iterator<String> iterator = localizedUrls.keys(); iterator.hasNext(); ) {
                    result.add(localizedUrls.optString(iterator.next()));
                }
            }
        } else {
            for (int i = 0; i < imagesArray.length(); i++) {
                // Elements that are not objects are skipped, and each object gives one URL for the
                // current locale: on a German device, [{"en":a,"de":b},{"en":c}] gives [b, c].
                JSONObject imagesObj = imagesArray.optJSONObject(i);
                if (imagesObj != null) {
                    result.add(getLocalizedString(imagesObj));
                }
            }
        }
        return result;
    }

    public String getImageUrl() {
        // Returns null when the lookup throws JSONException, for example when the key is missing.
        return getStringWithDefault(getOriginalObject(), IMAGE_KEY, null);
    }
}
