/*
 * Stores and reads per-install user facts in one private SharedPreferences file named by a string
 * resource: a random user number per group, a first-seen time, launched app versions, the session
 * time, a paid flag, cached purchases and a banner name. Several getters create their value on
 * first read, so the user number, the install time and the current version entry are written the
 * first time they are asked for. Some writes use commit, which writes synchronously, and others
 * use apply, which writes in the background.
 */
package com.dradario.custompromos.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dradario.custompromos.R;
import com.dradario.custompromos.segments.conditions.version.Version;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UserOptionsUtil {
    private static final String EMPTY_STRING = "";
    private static final String USER_NUMBER = "USER_NUMBER";
    private static final String INSTALL_DATE = "INSTALL_DATE";
    private static final String PAID_USER = "PAID_USER";
    private static final String LAUNCHED_VERSIONS = "LAUNCHED_VERSIONS";
    private static final String VERSIONS_SEPARATOR = ",";
    private static final String PURCHASED_ITEMS_KEY = "PURCHASED_ITEMS_KEY";
    private static final String PURCHASED_TYPES_MAP_KEY = "PURCHASED_TYPES_MAP_KEY";
    private static final String USER_SESSION_KEY = "USER_SESSION";
    /**
     * -1 marks a group with no stored number; real numbers start at 1, so the marker never
     * collides with one.
     */
    private static final int USER_NUMBER_DEFAULT = -1;
    private static final String HTML_BANNER_NAME_KEY = "HTML_BANNER_NAME_KEY";
    /**
     * -1 marks that no session was saved, which isSessionExpired treats as expired.
     */
    private static final Long DEFAULT_SESSION_TIME = -1L;
    private static final int INSTALL_DATE_DEFAULT = 0;

    /**
     * Each group has its own number under "USER_NUMBER_" + group name, and null shares the key
     * of "". The first call draws and stores a number; later calls return the stored one.
     */
    public static int getUserNumber(final Context context, String groupName) {
        if (groupName == null) {
            groupName = "";
        }
        final int userNumber = getSharedPreferences(context).getInt(obtainUserNumberKey(groupName), USER_NUMBER_DEFAULT);
        if (userNumber == USER_NUMBER_DEFAULT) {
            final int userNumberRnd = getRandomUserNumber();
            setUserNumber(context, userNumberRnd, groupName);
            return userNumberRnd;
        }
        return userNumber;
    }				

    private static void setUserNumber(final Context context, final int userNumber, final String groupName) {
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(obtainUserNumberKey(groupName), userNumber);
        editor.apply();
    }

    private static String obtainUserNumberKey(final String groupName) {
        // For group "promo" the key is "USER_NUMBER_promo"; an empty group gives "USER_NUMBER_".
        return USER_NUMBER + '_' + groupName;
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private static int getRandomUserNumber() {
        final Random rnd = new Random();
        // nextInt(100) gives 0 to 99, so the stored number falls in 1 to 100.
        return rnd.nextInt(100) + 1;
    }

    public static String getUserRegionISO(final Context context) {
        // The country comes from the context's current configuration locale and is an empty string
        // when that locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getUserLanguageISO(final Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Returns the stored comma-separated list after appending the running version if it is
     * missing, so reading the list also records the current launch. An empty current version, from
     * a failed package lookup, is never added.
     */
    private static String getLaunchedVersionsString(final Context context) {
        final String currentVersion = getCurrentAppVersionString(context);
        final String versions = getSharedPreferences(context).getString(LAUNCHED_VERSIONS, "");
        if (!currentVersion.equals(EMPTY_STRING) && !Arrays.asList(versions.split(VERSIONS_SEPARATOR)).contains(currentVersion)) {
            return addLaunchedVersion(context, versions, currentVersion);
        }
        return versions;
    }

    public static List<Version> getLaunchedVersions(final Context context) {
        // With nothing stored and no current version, split yields one empty string, so the list
        // holds a single Version("").
        final String[] versions = getLaunchedVersionsString(context).split(VERSIONS_SEPARATOR);
        final List<Version> versionList = new ArrayList<>();
        for (final String version : versions) {
            versionList.add(new Version(version));
        }
        return versionList;
    }

    /**
     * Returns true if no session time is saved or the saved one is at least `sessionAgeMillis` milliseconds old
     */
    public static boolean isSessionExpired(final Context context, final long sessionAgeMillis) {
        // The saved value is in milliseconds since the epoch, as written by resetSessionTime.
        final long sessionTime = getSharedPreferences(context).getLong(USER_SESSION_KEY, DEFAULT_SESSION_TIME);
        if (sessionTime == DEFAULT_SESSION_TIME) {
            return true;
        }
        return System.currentTimeMillis() - sessionTime >= sessionAgeMillis;
    }

    /**
     * Marks a new session starting now; commit writes it before returning.
     */
    public static void resetSessionTime(Context context) {
		final long currentSessionTime = System.currentTimeMillis();
		final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putLong(USER_SESSION_KEY, currentSessionTime);
		editor.commit();
	}

    private static String addLaunchedVersion(final Context context, String versions, final String currentVersion) {
        // The first entry is stored without a leading separator, giving "1.0" and then "1.0,1.1".
        if (!versions.equals(EMPTY_STRING)) {
            versions = versions + VERSIONS_SEPARATOR + currentVersion;
        } else {
            versions = currentVersion;
        }
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(LAUNCHED_VERSIONS, versions);
        editor.commit();
        return versions;
    }

    public static String getCurrentAppVersionString(final Context context) {
        final Context appContext = context.getApplicationContext();
        final PackageManager packageManager = appContext.getPackageManager();
        final String packageName = appContext.getPackageName();
        String version = EMPTY_STRING;
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Stays empty when the package lookup throws NameNotFoundException.
            version = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static Version getCurrentAppVersion(final Context appContext) {
        return new Version(getCurrentAppVersionString(appContext));
    }

    private static long saveInstallDate(final Context context) {
        final Long installDate = System.currentTimeMillis();
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(INSTALL_DATE, installDate);
        editor.commit();
        return installDate;
    }

    /**
     * The first call with nothing stored saves the current time, so the day count starts from that
     * first query.
     */
    private static long getInstallDate(final Context context) {
        final long installDate = getSharedPreferences(context).getLong(INSTALL_DATE, INSTALL_DATE_DEFAULT);
        if (installDate != 0) {
            return installDate;
        } else {
            return saveInstallDate(context);
        }
    }

    public static int getDaysAfterInstall(final Context context) {
        final long installDate = getInstallDate(context);
        final long currentDate = System.currentTimeMillis();
        final long differenceMs = currentDate - installDate;
        final long oneDayMs = TimeUnit.DAYS.toMillis(1);
        // Integer division rounds down: 36 hours after the stored time gives 1 day, and anything
        // under 24 hours gives 0.
        return (int) (differenceMs / oneDayMs);
    }

    public static boolean checkPaid(final Context context) {
        return getSharedPreferences(context).getBoolean(PAID_USER, false);
    }

    /**
     * isPaid is unboxed by putBoolean, so a null argument throws NullPointerException.
     */
    public static void savePaid(final Context context, final Boolean isPaid) {
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PAID_USER, isPaid);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public static void cachePurchaseItems(final Context context, final Set<String> list) {
        // Copies the set before storing it, so the caller's set is not the one handed to the
        // editor.
        final Set<String> items = new HashSet<>(list);
        getSharedPreferences(context).edit().putStringSet(PURCHASED_ITEMS_KEY, items).commit();
    }

    public static List<String> getCachedPurchasedItems(final Context context) {
        final Set<String> items;
        items = getSharedPreferences(context).getStringSet(PURCHASED_ITEMS_KEY, new HashSet<>());
        // Returns a new list in the set's iteration order, which is unspecified, and an empty list
        // when nothing was cached.
        return new ArrayList<>(items);
    }

    public static void cachePurchaseTypesMap(final Context context, final Map<String,String> map) {
        if (map == null) {
            throw new IllegalArgumentException("map can't be null");
        }
        final Gson gson = new Gson();
        // Serialised to JSON because SharedPreferences has no map type.
        final String json = gson.toJson(map);
        getSharedPreferences(context)
                .edit()
                .putString(PURCHASED_TYPES_MAP_KEY, json)
                .commit();
    }

    public static Map<String, String> getPurchaseTypesMap(final Context context) {
        // Returns null when no map has been cached, which is distinct from an empty cached map.
        final String json = getSharedPreferences(context).getString(PURCHASED_TYPES_MAP_KEY, null);
        if (json == null) {
            return null;
        }
        final Gson gson = new Gson();
        // Parsed through the raw Map.class, so entries take Gson's default types rather than those
        // of a typed String map.
        return gson.fromJson(json, Map.class);
    }

    public static void saveHtmlBannerName(final Context context, final String name) {
        // Saved with apply, so the write happens in the background; getHtmlBannerName returns null
        // until a name has been saved.
        getSharedPreferences(context).edit().putString(HTML_BANNER_NAME_KEY, name).apply();
    }

    public static String getHtmlBannerName(final Context context) {
        return getSharedPreferences(context).getString(HTML_BANNER_NAME_KEY, null);
    }
}
