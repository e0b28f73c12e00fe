// Stand-in for MoPub's ConsentStatus (com.mopub:mopub-sdk), which can't be had here.
package com.mopub.common.privacy;

/**
 * Only UNKNOWN exists here, unlike MoPub's enum.
 */
public enum ConsentStatus {
    UNKNOWN
}
