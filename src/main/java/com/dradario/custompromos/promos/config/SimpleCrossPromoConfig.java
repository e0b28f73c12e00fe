/*
 * Restricts a rotating alert promo to the entries whose advertised packages are not all installed
 * yet. Each entry of the "urlScheme" array is either one package id or an array of ids. A filter
 * shared across the process decides whether each id is installed. createConfig must store that
 * filter before construction, because the field initializer builds the valid-index list while the
 * object is being created. calculateIndex then maps the parent's rotation position onto that list.
 */
package com.dradario.custompromos.promos.config;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.CounterFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleCrossPromoConfig extends SimpleAlertPromoConfig {

    /**
     * All instances share this filter. createConfig replaces it only when it is unset or already
     * cleared, so a second filter passed while the first is still alive is ignored.
     */
    protected static WeakReference<PackageFilter> sFilter;

    public interface PackageFilter {
        boolean isPackageInstalled(String packageId);
    }

    private static final String URL_SCHEMES_KEY = "urlScheme";

    /**
     * This initializer runs after the parent constructor, while the field is still null, so
     * getAllIndexes sees the parent's rotator count.
     */
    private List<Integer> mValidIndexes = getValidIndexes();

    /**
     * Keeps index i when its single id is not installed, or when any id in its group is missing.
     * For example, [["a","b"],"c"] with only b absent yields [0].
     */
    private static List<Integer> getNotInstalledPackages(JSONArray allPackages, PackageFilter filter) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < allPackages.length(); i++) {
            JSONArray subSet = allPackages.optJSONArray(i);
            if (subSet != null) {
                for (int j = 0; j < subSet.length(); j++) {
                    if (!filter.isPackageInstalled(subSet.optString(j))) {
                        result.add(i);
                        break;
                    }
                }
            } else if (!filter.isPackageInstalled(allPackages.optString(i))) {
                result.add(i);
            }
        }
        return result;
    }

    public boolean checkPackages() {
        return !(mValidIndexes == null || mValidIndexes.isEmpty());
    }

    public static SimpleCrossPromoConfig createConfig(JSONObject conf, CounterFactory counterFactory, PackageFilter filter) {
        if (sFilter == null || sFilter.get() == null) {
            sFilter = new WeakReference<>(filter);
        }
        return new SimpleCrossPromoConfig(conf, counterFactory);
    }

    protected SimpleCrossPromoConfig(JSONObject conf, CounterFactory counterFactory) {
        super(conf, counterFactory);
    }

    @Override
    public int getRotatorCount() {
        // The parent's count applies only while the list is null, which is during construction.
        // After that, rotation covers just the valid entries.
        if (mValidIndexes == null) {
            return super.getRotatorCount();
        }
        return mValidIndexes.size();
    }

    private List<Integer> getValidIndexes() {
        JSONArray schemes = getSchemes();
        return schemes != null ? getNotInstalledPackages(schemes, ensureFilter()) : getAllIndexes();
    }

    private JSONArray getSchemes() {
        return getOriginalObject().optJSONArray(URL_SCHEMES_KEY);
    }

    @Override
    protected int calculateIndex(int previousIndex) {
        // An empty list is rebuilt on every call, so entries can become valid again once the
        // filter reports a package missing.
        if (mValidIndexes == null || mValidIndexes.isEmpty()) {
            mValidIndexes = getValidIndexes();
        }
        if (mValidIndexes.isEmpty()) {
            return -1;
        }
        // The parent's result is a position in the valid list, not an entry index. For example,
        // list [2,5] and position 1 give entry 5.
        return mValidIndexes.get(super.calculateIndex(previousIndex));
    }

    private List<Integer> getAllIndexes() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < getRotatorCount(); i++) {
            result.add(i);
        }
        return result;
    }

    private static PackageFilter ensureFilter() {
        PackageFilter filter = sFilter.get();
        // Outside verbose mode, a cleared filter is returned as null instead.
        if (filter == null && ConfigManager.isVerboseMode()) {
            throw new IllegalStateException();
        }
        return filter;
    }

    /**
     * A group counts as installed only when every id in it is installed. A null or empty array
     * gives false.
     */
    public static boolean isPackageInstalled(JSONArray jsonArray, int id, PackageFilter packageFilter) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return false;
        }
        JSONArray subSet = jsonArray.optJSONArray(id);
        if (subSet != null) {
            for (int i = 0; i < subSet.length(); i++) {
                if (!packageFilter.isPackageInstalled(subSet.optString(i))) {
                    return false;
                }
            }
            return true;
        }

        return packageFilter.isPackageInstalled(jsonArray.optString(id));
    }
}
