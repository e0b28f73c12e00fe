/*
 * Ad formats that the manager rotates separately, each carrying a fixed string key.
 */
package com.dradario.ads2;

@SuppressWarnings("SpellCheckingInspection")
public enum AdvtType {
    BANNER("advt_banner"),
    REWARDED_VIDEO("advt_rewarded"),
    INTERSTITIAL_STATIC("advt_interstitial_static"),
    INTERSTITIAL_VIDEO("advt_interstitial_video");

    public final String key;

    AdvtType(String key) {
        this.key = key;
    }
}
