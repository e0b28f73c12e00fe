/*
 * Callback pair through which a config load reports either the new response or a failure.
 */
package com.dradario.custompromos.loader;

import com.dradario.custompromos.ConfigResponse;

public interface ConfigLoaderListener {
    void onConfigUpdated(ConfigResponse configResponse);

    void onConfigUpdateFailed();
}
