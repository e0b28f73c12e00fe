/*
 * Answers package questions about the host app and about other installed apps through the
 * PackageManager of the Context passed in.
 */
package com.dradario.custompromos.promos;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dradario.custompromos.PackageResolver;

public class AndroidPackageResolver implements PackageResolver {

    private Context context;

    public AndroidPackageResolver(Context context) {
        this.context = context;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public int getVersionCode() throws NameNotFoundException {
        try {
            // Looks up this app's own package with no extra flags. The platform's
            // PackageManager.NameNotFoundException is rethrown as the resolver's own
            // NameNotFoundException, and the original cause is not attached.
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new NameNotFoundException();
        }
    }

    @Override
    public String getVersionName() throws NameNotFoundException {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new NameNotFoundException();
        }
    }

    @Override
    public boolean isPackagePresent(String packageName) {
        try {
            // Presence depends only on whether the lookup throws; the returned package info is not
            // used.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
