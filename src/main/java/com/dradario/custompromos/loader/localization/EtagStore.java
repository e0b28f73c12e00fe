/*
 * Keeps HTTP ETags per language in private SharedPreferences under keys like "ETAG_KEY/en", plus
 * one reset flag shared by all languages. The flag defaults to true, so hasEtagFor is false until
 * saveEtag runs; cleanEtag sets it again without deleting the stored strings.
 */
package com.dradario.custompromos.loader.localization;

import android.content.Context;
import android.content.SharedPreferences;

public class EtagStore {

    private static final String ETAG_KEY = "ETAG_KEY";

    private static final String RESET_ETAG_KEY = "RESET_ETAG_KEY";

    private static final String SHARED_PREFS_NAME = "Etag Preferences";

    private static String getKey(String language) {
        return ETAG_KEY + "/" + language;
    }

    private Context mContext;

    public EtagStore(Context context) {
        mContext = context;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void cleanEtag() {
        getPrefs()
                .edit()
                .putBoolean(RESET_ETAG_KEY, true)
                .apply();
    }

    public boolean hasEtagFor(final String language) {
        // While the reset flag is set, every language reports no ETag even if a string is still
        // stored.
        if (getPrefs().getBoolean(RESET_ETAG_KEY, true)) {
            return false;
        }
        final String key = getKey(language);
        String etag = getPrefs().getString(key, null);
        return etag != null;
    }

    public String getEtagFor(String language) {
        final String key = getKey(language);
        return getPrefs().getString(key, null);
    }

    public void saveEtag(String etag, String language) {
        String key = getKey(language);
        getPrefs()
                .edit()
                .putString(key, etag)
                .apply();
        // Clearing the reset flag in a second edit makes every language's stored ETag count again,
        // not only this one.
        getPrefs()
                .edit()
                .putBoolean(RESET_ETAG_KEY, false)
                .apply();
    }
}
