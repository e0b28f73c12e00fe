/*
 * Reports the app's package name and version, and checks whether given packages are present.
 */
package com.dradario.custompromos;

public interface PackageResolver {
    String getPackageName();

    int getVersionCode() throws NameNotFoundException;

    String getVersionName() throws NameNotFoundException;

    boolean isPackagePresent(String pkgNames);

    class NameNotFoundException extends Exception {}
}
