// Stand-in for MoPub's MoPubErrorCode (com.mopub:mopub-sdk), which can't be had here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NO_CONNECTION,
    NETWORK_INVALID_STATE,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    INTERNAL_ERROR,
    UNSPECIFIED
}
