/*
 * Base for loaders that fetch a config response from a URL with a timeout and report through a
 * ConfigLoaderListener. updateConfig is the entry point. When a VersionManager has been set and
 * reports a new app version, the subclass cache is cleared first. Then loadConfig is called with
 * the subclass URL and the stored timeout. EMPTY is a no-op loader: its load never calls the
 * listener, and its cached and default responses are null.
 */
package com.dradario.custompromos.loader;

import com.dradario.custompromos.ConfigResponse;

public abstract class ConfigLoader {

    /**
     * Not assigned to mTimeout, which stays 0 until setTimeout is called.
     */
    public static final long DEFAULT_TIMEOUT = 5;

    public static final ConfigLoader EMPTY = new ConfigLoader() {
        @Override
        protected final void loadConfig(String url, long timeout, ConfigLoaderListener listener) {

        }

        @Override
        public final ConfigResponse getCacheOrDefault() {
            return null;
        }

        @Override
        public final ConfigResponse getDefault() {
            return null;
        }

        @Override
        protected final void cleanCache() {

        }

        @Override
        protected final String getUrl() {
            return null;
        }
    };

    private long mTimeout;

    private VersionManager mVersions;

    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

    protected long getTimeout() {
        return mTimeout;
    }

    public void setVersionManager(VersionManager versionManager) {
        mVersions = versionManager;
    }

    /**
     * These three version getters need setVersionManager to have been called first; unlike
     * updateConfig, they do not check for null.
     */
    protected String getAppId() {
        return mVersions.getPackageName();
    }

    protected String getBuildType() {
        return mVersions.getBuildType();
    }

    protected String getAppVersion() {
        return mVersions.getVersion();
    }

    public final void updateConfig(ConfigLoaderListener listener) {
        if (mVersions != null) {
            // isNewVersion also stores the current version, so the cache is cleared once per
            // version change, not on every update.
            if (mVersions.isNewVersion()) {
                cleanCache();
            }
        }
        loadConfig(getUrl(), mTimeout, listener);
    }

    protected abstract void cleanCache();

    protected abstract String getUrl();

    protected abstract void loadConfig(String url, long timeout, final ConfigLoaderListener listener);

    public abstract ConfigResponse getCacheOrDefault();

    public abstract ConfigResponse getDefault();
}
