// Stand-in for MoPub's SdkInitializationListener (com.mopub:mopub-sdk), which can't be had here.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
