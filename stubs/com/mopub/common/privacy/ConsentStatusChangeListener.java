// Stand-in for MoPub's ConsentStatusChangeListener (com.mopub:mopub-sdk), which can't be had here.
package com.mopub.common.privacy;

public interface ConsentStatusChangeListener {
    void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus, boolean canCollectPersonalInformation);
}
