// Stand-in for MoPub's PersonalInfoManager (com.mopub:mopub-sdk), which can't be had here:
// the consent dialog is always wanted (nobody answers it), loads at once and shows nothing.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    /**
     * The listener is dropped here, while MoPub's manager calls it on consent changes.
     */
    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
    }

    public boolean shouldShowConsentDialog() {
        return true;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        listener.onConsentDialogLoaded();
    }

    public boolean showConsentDialog() {
        return true;
    }
}
