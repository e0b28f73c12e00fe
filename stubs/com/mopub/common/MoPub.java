// Stand-in for the MoPub SDK's entry point (com.mopub:mopub-sdk), which can't be had here:
// initializing finishes at once.
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static PersonalInfoManager personalInfoManager;

    public static boolean isSdkInitialized() {
        return personalInfoManager != null;
    }

    /**
     * The listener runs inside this call here, while MoPub's SDK reports completion later, once
     * its setup is done.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        personalInfoManager = new PersonalInfoManager();
        listener.onInitializationFinished();
    }

    /** Null until the SDK is initialized. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
