// Stand-in for MoPub's MediationSettings (com.mopub:mopub-sdk), which can't be had here.
package com.mopub.common;

public interface MediationSettings {
}
