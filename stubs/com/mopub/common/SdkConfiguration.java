// Stand-in for MoPub's SdkConfiguration (com.mopub:mopub-sdk), which can't be had here.
package com.mopub.common;

import java.util.List;

public class SdkConfiguration {

    public static class Builder {
        /**
         * Builder arguments are ignored here; MoPub's builder keeps them in the configuration.
         */
        public Builder(String adUnitId) {
        }

        public Builder withMediationSettings(MediationSettings... settings) {
            return this;
        }

        public Builder withNetworksToInit(List<String> networkClassNames) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
