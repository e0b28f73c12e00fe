/*
 * Forwards analytics events to the Facebook app events logger and turns string parameter maps into
 * Android Bundles. The constructor sets up the SDK and a logger bound to the application. Every
 * logging call goes through that one logger. setEnabled changes SDK debug output, not whether
 * events are sent.
 */
package com.dradario.analytics.facebook;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.dradario.analytics.Analyst;

import java.util.Map;

public final class FacebookAnalytics implements Analyst {

    private final AppEventsLogger appEventsLogger;

    public FacebookAnalytics(Application application) {
        // SDK initialization and app activation run only while the SDK reports itself
        // uninitialized, so creating more instances does not repeat them.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(application);
            AppEventsLogger.activateApp(application);
        }

        this.appEventsLogger = AppEventsLogger.newLogger(application);
    }

    @Override
    public final void logEvent(String eventName) {
        appEventsLogger.logEvent(eventName, null);
    }

    @Override
    public final void logEventWithParams(String eventName, Map<String, String> params) {
        appEventsLogger.logEvent(eventName, mapToBundle(params));
    }

    @Override
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            FacebookSdk.setIsDebugEnabled(true);
            // Disabling only clears the debug flag; the APP_EVENTS logging behavior added here
            // stays registered.
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        } else {
            FacebookSdk.setIsDebugEnabled(false);
        }
    }

    private Bundle mapToBundle(Map<String, String> params) {
        // A null map yields a null Bundle, matching logEvent's call with no parameters; an empty
        // map yields an empty Bundle.
        if (params == null) return null;

        final Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        return bundle;
    }
}
