/*
 * Supplies app identity for config loading: the package name, the version name read from the
 * package manager, and the build type's postfix. It also stores the last seen version in private
 * shared preferences, so isNewVersion reports each version change once.
 */
package com.dradario.custompromos.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dradario.custompromos.ConfigManager;

public class VersionManager {

    private static final String HANDLER_PREFS = "VersionManager.Preferences";

    private static final String VERSION_KEY = "VersionManager.Version.Key";

    private Context mContext;

    private ConfigManager.BuildType mType;

    public VersionManager(Context context, ConfigManager.BuildType type) {
        mContext = context;
        mType = type;
    }

    private SharedPreferences createShared() {
        return mContext.getSharedPreferences(HANDLER_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads and writes together: a mismatch stores the current version and returns true, so the
     * next call with the same version returns false. The first call after install finds no saved
     * value and returns true.
     */
    public boolean isNewVersion() {
        SharedPreferences prefs = createShared();
        String savedVersion = prefs.getString(VERSION_KEY, null);
        String appVersion = getCurrentAppVersionString(mContext);
        if (appVersion.equals(savedVersion)) {
            return false;
        } else {
            // apply writes to disk asynchronously, but the in-memory preferences update at once,
            // so an immediate second call already sees the new value.
            prefs.edit().putString(VERSION_KEY, appVersion).apply();
            return true;
        }
    }

    public String getBuildType() {
        return mType.postfix;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public String getVersion() {
        return getCurrentAppVersionString(mContext);
    }

    private static String getCurrentAppVersionString(Context context) {
        final Context applicationContext = context.getApplicationContext();

        final PackageManager pm = applicationContext.getPackageManager();
        final String pkgName = applicationContext.getPackageName();
        // Returned when the package lookup fails, so a version is always produced without
        // throwing.
        String version = "undefined";
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //ignored
        }

        return version;
    }
}
