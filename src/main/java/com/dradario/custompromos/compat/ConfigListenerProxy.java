/*
 * Forwards both config-loader callbacks to a list of listeners, in list order and with the same
 * argument. A null or empty list makes both callbacks do nothing.
 */
package com.dradario.custompromos.compat;

import com.dradario.custompromos.ConfigResponse;
import com.dradario.custompromos.loader.ConfigLoaderListener;
import com.dradario.custompromos.utils.CollectionsUtils;

import java.util.List;

public class ConfigListenerProxy implements ConfigLoaderListener {

    /**
     * The list is stored by reference, so changes the caller makes to it later are seen here.
     */
    private List<? extends ConfigLoaderListener> mListeners;

    public ConfigListenerProxy(ConfigLoaderListener... listener) {
        this(CollectionsUtils.newArrayList(listener));
    }

    public ConfigListenerProxy(List<? extends ConfigLoaderListener> listeners) {
        mListeners = listeners;
    }

    @Override
    public void onConfigUpdated(ConfigResponse config) {
        if (mListeners == null || mListeners.isEmpty()) {
            return;
        }
        // An exception from one listener ends the loop, so the listeners after it are not called.
        for (ConfigLoaderListener l : mListeners) {
            l.onConfigUpdated(config);
        }
    }

    @Override
    public void onConfigUpdateFailed() {
        if (mListeners == null || mListeners.isEmpty()) {
            return;
        }
        for (ConfigLoaderListener l : mListeners) {
            l.onConfigUpdateFailed();
        }
    }
    
}
